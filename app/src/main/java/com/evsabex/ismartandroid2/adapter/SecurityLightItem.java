package com.evsabex.ismartandroid2.adapter;

/**
 * A security light's entry in iSmartApplication.securityMap.
 */
public class SecurityLightItem {
}
