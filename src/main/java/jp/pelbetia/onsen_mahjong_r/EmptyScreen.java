/*
 * Declares a public class with no fields or methods.
 */
package jp.pelbetia.onsen_mahjong_r;

public class EmptyScreen {
}
