/*
 * Pins down how HeyParam and VadEnhancerParam apply a comma-separated key=value string. Each test
 * feeds one string, then reads the getters to see which pairs took effect, which were skipped, and
 * what a malformed number does to the pairs already applied.
 */
package com.synenix.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.synenix.audio.recog.HeyParam;
import com.synenix.audio.vad.VadEnhancerParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The "key=value,..." rules by which the wake-up and VAD model parameters are updated.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineParamsTest {

	@Test
	public void heyParamUpdateRules() {
		HeyParam param = new HeyParam();
		// Keys match regardless of case and surrounding spaces, and a repeated key keeps its last
		// value (0.7). Neither the bare lmWeight nor wordPenalty=1=2 moves its field off 1.0, and
		// an unknown key is ignored.
		param.updateByString(" Beam = 80 ,threshold=0.6,threshold=0.7,lmWeight,wordPenalty=1=2,other=3");
		assertEquals(80, param.getBeam(), 0);
		assertEquals(0.7f, param.getThreshold(), 0);
		assertEquals(1.0f, param.getLmWeight(), 0);
		assertEquals(1.0f, param.getWordPenalty(), 0);
		// An empty string changes nothing.
		param.updateByString("");
		assertEquals(80, param.getBeam(), 0);
		// Pairs apply in order, so lmWeight=2 sticks even though beam=x then throws.
		assertThrows(NumberFormatException.class, () -> param.updateByString("lmWeight=2,beam=x"));
		assertEquals(2.0f, param.getLmWeight(), 0);
	}

	@Test
	public void vadEnhancerParamUpdateRules() {
		VadEnhancerParam param = new VadEnhancerParam();
		// An empty value (beam=) leaves beam at its 1000.
		param.updateByString("MAXTAILINGSIL=0.5, minVoice = 0.3,beam=,minVoicePower=9");
		assertEquals(0.5f, param.getMaxTailingSil(), 0);
		assertEquals(0.3f, param.getMinVoice(), 0);
		assertEquals(1000f, param.getBeam(), 0);
		assertEquals(9f, param.getMinVoicePower(), 0);
		VadEnhancerParam copy = new VadEnhancerParam();
		// toString output is itself an update string, so a fresh object fed with it ends in the
		// same state.
		copy.updateByString(param.toString());
		assertEquals(param.toString(), copy.toString());
		assertThrows(NumberFormatException.class, () -> param.updateByString("threshold=0.9,beam=many"));
		assertEquals(0.9f, param.getThreshold(), 0);
	}
}
