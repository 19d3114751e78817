package com.zbar.lib.net;

/**
 * 常量接口
 */
public interface Constants {
}
