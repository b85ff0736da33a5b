package com.lorrazo.ba.ctact;

/**
 * 标记接口：实现它的类在混淆时保留类名(按名称查找的类，如 AppLibLoader 的子类)。
 */
public interface NoObfuscate {
}
