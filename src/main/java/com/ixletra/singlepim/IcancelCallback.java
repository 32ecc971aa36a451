/*
 * Runnable subtype that declares no members of its own.
 */
package com.ixletra.singlepim;

public interface IcancelCallback  extends Runnable {

}
