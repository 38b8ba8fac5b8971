package com.ixdelor.sdk.voicecontrol;

/**
 * The voice control of the SDK; the screens hold one but give it no work.
 */
public class VoiceControl {
}
