/*
 * Sources are collected first, then initWords reads them all into a fresh lowercase set and
 * records the longest word's length. Both checks lowercase the text the same way. At each position
 * they look for the longest word that starts there, up to that length. replaceSensitiveWord stars
 * out each match and skips past it.
 */
package com.eldanex.commerce.utils;

import com.eldanex.commerce.LiveApplication;
import com.eldanex.commerce.lib.utils.CloseUtils;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.sdk.SensitivewordFilterInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The sensitive-word list: UTF-8 text files with one word per line (blank lines skipped), read from
 * the files and assets added before initWords(). Matching ignores letter case.
 */
public class SensitivewordFilter implements SensitivewordFilterInterface {
	private static final String TAG = "SensitivewordFilter";
	private static final SensitivewordFilter sInstance = new SensitivewordFilter();

	private final List<String> mFilePaths = new ArrayList<String>();
	private final List<String> mAssetPaths = new ArrayList<String>();
	private Set<String> mWords = new HashSet<String>();
	private int mMaxLength;

	public static SensitivewordFilter getInstance() {
		return sInstance;
	}

	/**
	 * Adding a source reads nothing; its words exist only after the next initWords.
	 */
	public synchronized void addSensitiveWordsFilePath(String path) {
		if (!mFilePaths.contains(path)) {
			mFilePaths.add(path);
		}
	}

	public synchronized void addSensitiveWordsAssetsPath(String path) {
		if (!mAssetPaths.contains(path)) {
			mAssetPaths.add(path);
		}
	}

	/** (Re)reads every added source; a missing file adds nothing. */
	public synchronized void initWords() {
		// The set is built on the side and swapped in at the end, so matchAt never sees a
		// half-filled set.
		Set<String> words = new HashSet<String>();
		for (String path : mFilePaths) {
			File file = new File(path);
			if (file.isFile()) {
				try {
					// Each source fails on its own: a read error is logged and the other sources
					// are still read.
					read(new FileInputStream(file), words);
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				}
			}
		}
		for (String path : mAssetPaths) {
			try {
				read(LiveApplication.getInstance().getAssets().open(path), words);
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}
		}
		int max = 0;
		for (String word : words) {
			// For example, the words "ab" and "abcd" give 4, so matchAt tries at most 4
			// characters.
			max = Math.max(max, word.length());
		}
		mWords = words;
		mMaxLength = max;
		LogUtils.d(TAG, words.size() + " sensitive words");
	}

	private static void read(InputStream in, Set<String> into) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (!line.isEmpty()) {
					into.add(lower(line));
				}
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		} finally {
			CloseUtils.close(reader);
		}
	}

	/** Lower case char by char, so indexes stay those of the text. */
	private static String lower(String text) {
		// String.toLowerCase can change a string's length for some characters. Lowering one char
		// at a time keeps one char for each char, so replaceSensitiveWord can star the original
		// text at the indexes found in the lowered copy.
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = Character.toLowerCase(chars[i]);
		}
		return new String(chars);
	}

	/** The length of the longest word starting at begin, or 0. */
	private synchronized int matchAt(String lower, int begin) {
		int end = Math.min(lower.length(), begin + mMaxLength);
		// Tries the longest candidate first: with the words "ab" and "abc" and the text "abcd",
		// begin 0 matches "abc" and returns 3. With no words, mMaxLength is 0 and the loop never
		// runs.
		for (int stop = end; stop > begin; stop--) {
			if (mWords.contains(lower.substring(begin, stop))) {
				return stop - begin;
			}
		}
		return 0;
	}

	@Override
	public boolean isContainSensitiveWord(String text) {
		if (text == null) {
			return false;
		}
		String lower = lower(text);
		for (int i = 0; i < lower.length(); i++) {
			if (matchAt(lower, i) > 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String replaceSensitiveWord(String text) {
		if (text == null) {
			return null;
		}
		String lower = lower(text);
		// Built from the original text, so characters outside a match keep their case.
		StringBuilder result = new StringBuilder(text);
		int i = 0;
		while (i < lower.length()) {
			int length = matchAt(lower, i);
			if (length > 0) {
				for (int j = i; j < i + length; j++) {
					result.setCharAt(j, '*');
				}
				// Jumping past the match means an overlapping word is not masked too: with "ab"
				// and "bc", "abc" becomes "**c".
				i += length;
			} else {
				i++;
			}
		}
		return result.toString();
	}
}
