package com.belvirex.toolkit.model;

/**
 * The Russian ad networks. Configs store the ordinal, so the order is fixed: 0 Yandex, 1 Unity,
 * 2 VK (MyTarget), 3 Bigo.
 */
public enum RussianAdChannel {
    YANDEX,
    UNITY,
    VK,
    BIGO
}
