package com.qq.e.comm.util;

/** Stand-in for the error of an ad SDK (com.qq.e), which no registry serves. */
public class AdError {
}
