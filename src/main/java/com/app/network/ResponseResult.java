/*
 * Plain holder for one request's outcome. It carries the command type, sequence id, reply bytes or
 * error details, and the Handler used for notification.
 */
package com.app.network;

import android.os.Handler;

import com.common.exception.AppException;

public class ResponseResult
{
	public static final int CODE_SUCCESS  = 0;//返回成功
	public static final int CODE_ERROR    = 1;//返回失败
	
	/**
	 * Starts as success; ProtocolHttp always sets it explicitly.
	 */
	public int resultCode = CODE_SUCCESS;
	public int servCode = 0;
	public int cmdType = 0;
	public int seqId = 0;
	public byte[] data = null;
	public String errorMsg = "";//错误信息
	public Handler	handler = null;//消息处理通知更新界面使用
	public AppException exception = null;
	
	
	
	@Override
	public String toString()
	{
		return ("cmdType:"+cmdType + "\nseqId:"+seqId+ "\nresultCode:"+resultCode + "\nservCode:"+servCode+"\nerrorMsg:"+errorMsg);
	}

}
