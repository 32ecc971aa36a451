package com.garlero.yunhao.sync;

/**
 * 本包使用的XML查找工具，与备份库中的相同
 */
public class XMLFunctions extends com.ixletra.singlepim.XMLFunctions {
}
