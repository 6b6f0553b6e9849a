package com.ralmedex.z1.core.message;

import java.util.Observer;

/**
 *	消息接口
 *
 */
public interface  MessageObserver extends Observer{
}
