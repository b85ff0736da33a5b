/*
 * An unchecked exception built from a message or from a cause; a null cause yields a null message.
 */
package com.lorrazo.ba.util;

/**
 * 框架的运行时异常，getMessage() 的内容直接提示给用户。
 */
public class CtRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public CtRuntimeException(String msg) {
		super(msg);
	}

	public CtRuntimeException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
