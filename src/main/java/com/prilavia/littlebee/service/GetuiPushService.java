package com.prilavia.littlebee.service;

import com.igexin.sdk.PushService;

/**
 * The app's own Getui push service, handed to PushManager.initialize; Getui's PushService does
 * the work.
 */
public class GetuiPushService extends PushService {
}
