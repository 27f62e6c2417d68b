/*
 * Login lifecycle stages. ManweiSDK compares their ordinals, so declaration order matters: a later
 * constant counts as further along.
 */
package com.melredor.sdk.manling;

enum LoginState {
    StateDefault,
    StateIniting,
    StateInited,
    StateLogin,
    StateLogined;
}
