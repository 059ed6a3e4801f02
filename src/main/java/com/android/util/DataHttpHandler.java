/*
 * Fixes the task tag of HttpHandler to one constant so that callers supply only the context and
 * request settings. Each constructor forwards its arguments unchanged to the matching HttpHandler
 * constructor, adding TASK_TAG as the first argument. The four-argument form passes false as the
 * useCache argument.
 */
package com.android.util;

import android.content.Context;

import com.android.util.http.net.HttpHandler;

/**
 * http请求handler
 * */
public class DataHttpHandler extends HttpHandler {
	/**
	 * The same tag is passed as the first super argument by every constructor.
	 */
	private static final String TASK_TAG = "GaoPengTask";
	
	public DataHttpHandler(Context context) { 
		super(TASK_TAG, context); 
	}
	
	public DataHttpHandler(Context context, int requestType, int requestMethod) { 
		super(TASK_TAG, context, requestType, requestMethod);
	}

	public DataHttpHandler(Context context, int requestType, int requestMethod, boolean writeCache) { 
		super(TASK_TAG, context, requestType, requestMethod, writeCache, false);
	}
	
	public DataHttpHandler(Context context, int requestType, int requestMethod, boolean writeCache, boolean useCache) { 
		super(TASK_TAG, context, requestType, requestMethod, writeCache, useCache);
	}
	
	public DataHttpHandler(Context context, int requestType, int requestMethod, boolean writeCache, boolean useCache, short cacheStyle) { 
		super(TASK_TAG, context, requestType, requestMethod, writeCache, useCache, cacheStyle);
	}

	public DataHttpHandler(Context context, int requestType, int requestMethod, boolean writeCache, boolean useCache, boolean useGzip) { 
		super(TASK_TAG, context, requestType, requestMethod, writeCache, useCache, useGzip);
	}

	public DataHttpHandler(Context context, int requestType, int requestMethod, boolean writeCache, boolean useCache, short cacheStyle, boolean useGzip) { 
		super(TASK_TAG, context, requestType, requestMethod, writeCache, useCache, cacheStyle, useGzip);
	}

}
