/*
 * Describes the raw PCM input given to an encoder's start: sample width, sampling rate, channel
 * count and byte order. These default to 16 bits, 16000 Hz, 2 channels and little endian.
 */
package com.synenix.audio.codec;

public class EncodeParam {
	public static int RAW_Endian_Little = 0;
	public static int RAW_Endian_Big = 1;
	public static int RAW_Endian_Default = RAW_Endian_Little;
	
	public static int RAW_BitsSample_16 = 16;
	public static int RAW_BitsSample_Default = RAW_BitsSample_16;
	
	public static int RAW_SamplingRate_16k = 16000;
	public static int RAW_SamplingRate_Default = RAW_SamplingRate_16k;
	
	public static int RAW_NumberOfChannels_Default = 2;
	
	/**
	 * The defaults are read when an instance is created, so changing a RAW_*_Default later affects
	 * only objects built afterwards.
	 */
	private int bits = RAW_BitsSample_Default;
	private int rate = RAW_SamplingRate_Default;
	private int channels = RAW_NumberOfChannels_Default;
	private int endianness = RAW_Endian_Default;
	
	public int getBits() {
		return bits;
	}
	public void setBits(int bits) {
		this.bits = bits;
	}
	public int getRate() {
		return rate;
	}
	public void setRate(int rate) {
		this.rate = rate;
	}
	public int getChannels() {
		return channels;
	}
	public void setChannels(int channels) {
		this.channels = channels;
	}
	public int getEndianness() {
		return endianness;
	}
	public void setEndianness(int endianness) {
		this.endianness = endianness;
	}
}
