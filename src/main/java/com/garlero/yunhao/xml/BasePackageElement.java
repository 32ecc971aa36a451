package com.garlero.yunhao.xml;

/**
 * 套餐列表根元素
 * 
 */
public class BasePackageElement {
}
