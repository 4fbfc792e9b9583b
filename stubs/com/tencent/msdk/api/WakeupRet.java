package com.tencent.msdk.api;

/**
 * Stand-in for the Tencent MSDK sign-in service's wake-up answer; nothing reads it.
 */
public class WakeupRet {
}
