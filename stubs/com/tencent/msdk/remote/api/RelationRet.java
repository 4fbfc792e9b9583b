package com.tencent.msdk.remote.api;

/**
 * Stand-in for the Tencent MSDK sign-in service's relation answer; nothing reads it.
 */
public class RelationRet {
}
