package com.garnelix.harmonyhub.common;

import android.content.Context;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

/**
 * Turns typed characters and keys into the hub's HID codes: "07", the modifier byte, then the
 * 16-bit key usage, e.g. "0702001E" for '!' (shift + 1). Modifiers (01 ctrl, 02 shift, 04 alt,
 * 08 GUI) are OR-ed in until reset. Characters follow the US layout; a locale file in the assets
 * ("hid/<language>[_<os>].txt", lines "<char> <modifier><usage>") replaces entries for other
 * layouts.
 */
public class HidCodeMapper {

    private static final int SHIFT = 0x02;
    private final HashMap<Character, Integer> mCharMap = new HashMap<>();
    private int mModifier = 0;

    public HidCodeMapper() {
        loadUsLayout();
    }

    private void put(char c, int usage, boolean shift) {
        mCharMap.put(c, (shift ? SHIFT << 16 : 0) | usage);
    }

    private void loadUsLayout() {
        mCharMap.clear();
        for (char c = 'a'; c <= 'z'; c++) {
            put(c, 0x04 + (c - 'a'), false);
            put(Character.toUpperCase(c), 0x04 + (c - 'a'), true);
        }
        String digits = "1234567890";
        String shifted = "!@#$%^&*()";
        for (int i = 0; i < digits.length(); i++) {
            put(digits.charAt(i), 0x1E + i, false);
            put(shifted.charAt(i), 0x1E + i, true);
        }
        put('\n', 0x28, false);
        put('\t', 0x2B, false);
        put(' ', 0x2C, false);
        String plain = "-=[]\\;'`,./";
        String shift = "_+{}|:\"~<>?";
        int[] usages = {0x2D, 0x2E, 0x2F, 0x30, 0x31, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38};
        for (int i = 0; i < plain.length(); i++) {
            put(plain.charAt(i), usages[i], false);
            put(shift.charAt(i), usages[i], true);
        }
    }

    /**
     * Loads the layout of the language (and OS variant, when given) from the assets; without such
     * a file the US layout stays.
     */
    public void loadLocaleFile(Context context, String language, String osVersion) {
        loadUsLayout();
        String name = "hid/" + language.toLowerCase(Locale.US)
                + (osVersion != null ? "_" + osVersion : "") + ".txt";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(name), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() >= 3 && line.charAt(1) == ' ') {
                    mCharMap.put(line.charAt(0), Integer.parseInt(line.substring(2).trim(), 16));
                }
            }
        } catch (IOException | NumberFormatException e) {
            // no file for this layout: the US layout stays
        }
    }

    public void appendModifier(String modifier) {
        mModifier |= Integer.parseInt(modifier, 16);
    }

    public void removeModifier(String modifier) {
        mModifier &= ~Integer.parseInt(modifier, 16);
    }

    public void resetModifier() {
        mModifier = 0;
    }

    private String code(int modifier, int usage) {
        return String.format(Locale.US, "07%02X%04X", (mModifier | modifier) & 0xFF, usage & 0xFFFF);
    }

    /** A typed character; null when the layout has no key for it. */
    public String getHidCode(char c) {
        Integer entry = mCharMap.get(c);
        if (entry == null) {
            return null;
        }
        return code(entry >> 16, entry & 0xFFFF);
    }

    /**
     * An Android key (KeyEvent.KEYCODE_*); keys without a HID usage give the modifiers alone.
     */
    public String getHidCode(int keyCode) {
        int usage;
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER: usage = 0x28; break;
            case KeyEvent.KEYCODE_ESCAPE: usage = 0x29; break;
            case KeyEvent.KEYCODE_DEL: usage = 0x2A; break;
            case KeyEvent.KEYCODE_TAB: usage = 0x2B; break;
            case KeyEvent.KEYCODE_SPACE: usage = 0x2C; break;
            case KeyEvent.KEYCODE_FORWARD_DEL: usage = 0x4C; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: usage = 0x4F; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: usage = 0x50; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: usage = 0x51; break;
            case KeyEvent.KEYCODE_DPAD_UP: usage = 0x52; break;
            default: usage = 0; break;
        }
        return code(0, usage);
    }

    /** A code given as hex "MMUUUU" (modifier, usage); the current modifiers are added. */
    public String getHidCode(String hexCode) {
        int modifier = Integer.parseInt(hexCode.substring(0, 2), 16);
        int usage = Integer.parseInt(hexCode.substring(hexCode.length() - 4), 16);
        return code(modifier, usage);
    }
}
