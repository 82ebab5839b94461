/*
 * Declares an empty final class with no members.
 */
package cn.zallevan.mobile.word.activity;

public final class UnusedPlaceholderB {
}
