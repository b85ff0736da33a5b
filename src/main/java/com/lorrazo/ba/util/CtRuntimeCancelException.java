/*
 * An unchecked exception with an optional message that adds nothing beyond RuntimeException's
 * constructors.
 */
package com.lorrazo.ba.util;

/**
 * 表示操作被取消；消息为 "ABORT" 时静默中止。
 */
public class CtRuntimeCancelException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public CtRuntimeCancelException() {
		super();
	}

	public CtRuntimeCancelException(String msg) {
		super(msg);
	}
}
