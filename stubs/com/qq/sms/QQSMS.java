package com.qq.sms;

/**
 * Stand-in for the QQ SMS SDK client (com.qq.sms, not available here). The game only declares a field
 * of this type and never uses it, so it has no members.
 */
public class QQSMS {
}
