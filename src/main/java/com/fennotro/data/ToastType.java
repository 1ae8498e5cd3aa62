/*
 * Chosen by callers such as ShowAddMoneyDialog, which uses WARNING for switched-off gateways.
 */
package com.fennotro.data;

/**
 * Kind of message shown by Global.showToast.
 */
public enum ToastType {
    ERROR, WARNING, SUCCESS
}
