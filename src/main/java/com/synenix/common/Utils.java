/*
 * Static helpers for string checks, GBK conversion, array joining, PCM checks and volume, library
 * loading, unique ids and request signing. Most return false, empty or 0 on bad input rather than
 * throwing; lastUniqueId is the only shared state.
 */
package com.synenix.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	/**
	 * Last id handed out, so ids keep rising even if the clock stalls or steps back.
	 */
	private static final AtomicLong lastUniqueId = new AtomicLong(0);

	public static boolean StringIsEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean StringContains(String s, String sub) {
		if (s == null || sub == null)
			return false;
		return s.contains(sub);
	}

	/**
	 * An optional '-' followed by one or more digits.
	 */
	public static boolean StringIsNumber(String s) {
		if (StringIsEmpty(s))
			return false;
		// matches needs the whole string: -12 passes, while 1.5, +3 and " 3" fail, and there is no
		// range limit.
		return s.matches("-?[0-9]+");
	}

	/**
	 * An http or https URL with a host.
	 */
	public static boolean StringIsURL(String s) {
		if (StringIsEmpty(s))
			return false;
		try {
			URI uri = new URI(s);
			String scheme = uri.getScheme();
			return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
					&& !StringIsEmpty(uri.getHost());
		} catch (Exception e) {
			return false;
		}
	}

	public static byte[] getGbkArrayFromString(String s) {
		try {
			return s.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			return new byte[0];
		}
	}

	/**
	 * Decodes GBK bytes to a Java string; null or an unsupported charset gives "".
	 */
	public static String getUtf8StringFromGbkArray(byte[] gbk) {
		if (gbk == null)
			return "";
		try {
			return new String(gbk, "GBK");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * The items joined in order, null items skipped; never null.
	 */
	public static byte[] combineByteArrayList(List<byte[]> list) {
		// The first pass sizes the output so it is allocated once: items of 3, null and 2 bytes
		// give 5 bytes.
		int size = 0;
		for (byte[] item : list) {
			if (item != null)
				size += item.length;
		}
		byte[] out = new byte[size];
		int pos = 0;
		for (byte[] item : list) {
			if (item != null) {
				System.arraycopy(item, 0, out, pos, item.length);
				pos += item.length;
			}
		}
		return out;
	}

	public static float[] combineFloatArrayList(List<float[]> list) {
		int size = 0;
		for (float[] item : list) {
			if (item != null)
				size += item.length;
		}
		float[] out = new float[size];
		int pos = 0;
		for (float[] item : list) {
			if (item != null) {
				System.arraycopy(item, 0, out, pos, item.length);
				pos += item.length;
			}
		}
		return out;
	}

	/**
	 * All bytes left in the stream, which is closed afterwards.
	 */
	public static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The stream is closed even when a read throws.
			in.close();
		}
	}

	public static void SleepCatchException(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so code further up can still see it.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 16-bit PCM holds whole samples: null and empty pass, an odd length does not.
	 */
	public static boolean IsValidPcm(byte[] pcm) {
		return pcm == null || pcm.length % 2 == 0;
	}

	/**
	 * 0..100 from the root mean square level of the 16-bit little-endian samples, in decibels.
	 */
	public static int GetWavVolume(byte[] pcm) {
		if (pcm == null || pcm.length < 2)
			return 0;
		int samples = pcm.length / 2;
		double sum = 0;
		for (int i = 0; i < samples; i++) {
			// The high byte keeps its sign through the shift and the low byte is masked to 0..255,
			// so bytes 00 80 read as -32768.
			short s = (short) ((pcm[2 * i + 1] << 8) | (pcm[2 * i] & 0xFF));
			sum += (double) s * s;
		}
		// Clamping the mean square at 1 keeps silence at 0 dB; samples all of size 1000 give 60
		// dB, then round(66.4) = 66.
		double db = 10 * Math.log10(Math.max(sum / samples, 1.0));
		// 16-bit full scale is about 90 dB
		return (int) Math.min(100, Math.round(db * 100 / 90.3));
	}

	public static boolean LoadJniLibraryCatchException(String name) {
		// Throwable is caught because a missing library raises UnsatisfiedLinkError, which is an
		// Error, not an Exception.
		try {
			System.loadLibrary(name);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * A long that differs on every call: the current milliseconds, moved on past the last one given.
	 */
	public static long getUniqueId() {
		while (true) {
			long last = lastUniqueId.get();
			// Takes the clock or last + 1, whichever is larger, and retries after a lost
			// compare-and-set, so two calls in one millisecond get, say, 1000 and 1001.
			long next = Math.max(System.currentTimeMillis(), last + 1);
			if (lastUniqueId.compareAndSet(last, next))
				return next;
		}
	}

	/**
	 * The keys sorted, key=value joined with '&amp;', the secret appended, and the MD5 of the UTF-8
	 * bytes in lower-case hex.
	 */
	public static String jsonToSignByKeySortString(JSONObject json, String secret) throws JSONException {
		List<String> keys = new ArrayList<String>();
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			keys.add(it.next());
		}
		// Sorting makes the signature independent of the object's key order: {b:2, a:1} with
		// secret s hashes "a=1&b=2s".
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(key).append('=').append(json.get(key));
		}
		sb.append(secret);
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(sb.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking prints negative bytes as two hex digits instead of a sign-extended
				// value.
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// A missing MD5 algorithm is reported as the method's one declared exception.
			throw new JSONException(e.toString());
		}
	}

	/**
	 * Full-width to half-width.
	 */
	public static String SBC2DBC(String s) {
		return BCConvert.qj2bj(s);
	}

	public static boolean IsRunWithJunit() {
		try {
			Class.forName("org.junit.Test");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
