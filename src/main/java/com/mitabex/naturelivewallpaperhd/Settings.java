/*
 * Static state shared by the whole app: which background and flower picture are chosen, and the
 * flake count, speed, scale and other options. The renderer checks the volatile *Changed flags on
 * each frame, clears any that are set, and reapplies the matching value.
 */
package com.mitabex.naturelivewallpaperhd;

import java.util.ArrayList;

public class Settings {
    public static volatile boolean imageChanged;
    public static int imageIndex;
    public static int flowerIndex;
    public static volatile boolean flowerChanged;
    public static boolean touchEnabled = true;
    public static boolean spinEnabled = true;
    public static String directionLabel = "From Top";
    public static int directionIndex;
    public static int flakeCount = 10;
    public static int flakeSpeed = 50;
    public static volatile boolean speedChanged;
    public static volatile boolean countChanged;
    public static volatile boolean scaleChanged;
    public static int flowerStyle = 1;
    public static float flakeScale = 0.6F;
    /**
     * Both arrays hold seven entries in the same order, so one index selects a matching pair.
     */
    public static Integer[] imageIds = new Integer[]{1, 2, 4, 6, 7, 8, 9};
    public static String[] imageNames = new String[]{"one", "two", "four", "six", "seven", "eight", "nine"};
    public static ArrayList<Boolean> selectionList = new ArrayList<>();
}
