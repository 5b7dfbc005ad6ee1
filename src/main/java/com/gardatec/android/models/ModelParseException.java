/*
 * Checked wrapper whose cause holds the XML, reflection or parser error.
 */
package com.gardatec.android.models;

/**
 * 应答无法解析为模型时抛出
 */
public class ModelParseException extends Exception {

	public ModelParseException(String message, Throwable cause) {
		super(message, cause);
	}

}
