package com.ks.myutils.app;

/**
 * Base of the app's configuration class; it holds nothing itself.
 */
public class KKConfig {
}
