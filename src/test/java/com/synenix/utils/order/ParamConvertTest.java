/*
 * Checks how ParamConvert turns slot values of a SceneIntent into strings under output keys of one
 * shared JSONObject, and checks the rules SceneIntent applies to its own fields. A key spec joins
 * slot keys with '-' or '&' or starts with '#', and for DATE the output spec splits by '-' in step
 * with the keys. The type picks the conversion, and an optional fourth argument replaces a slot
 * that is unspecified or missing.
 */
package com.synenix.utils.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.synenix.SdkTestSupport;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParamConvertTest {

	private static SceneIntent intent(String json) throws Exception {
		// Every intent gets the same raw text, which toJsonObj later puts in place of the text
		// slot of the intent.
		return new SceneIntent("原文", new JSONObject(json));
	}


	@Test
	public void intentSlotsFillOneOutputObject() throws Exception {
		SceneIntent intent = intent("{\"scene_name\":\"<alarm_set>\",\"score\":0.8,\"intent\":{"
				+ "\"count\":\"二十五\",\"phone\":\"一三八零零一三八零零零\",\"price\":\"三点五\","
				+ "\"duration\":\"一小时三十分钟\",\"clock\":\"下午三点\",\"day\":\"3\","
				+ "\"year\":\"2015年\",\"monthday\":\"三月八号\",\"channel\":\"中央一台频道\","
				+ "\"city\":\"unspecified\",\"name\":\"小 乐\"}}");
		JSONObject out = new JSONObject();
		// The number, phone and price slots, written in characters, convert to 25, 13800138000 and
		// 3.5.
		new ParamConvert("count", "n", "NUMBER").putJsonFromIntent(intent, out);
		new ParamConvert("phone", "tel", "PHONE").putJsonFromIntent(intent, out);
		new ParamConvert("price", "p", "FLOAT").putJsonFromIntent(intent, out);
		// SECONDS gives one hour thirty minutes as 3600 + 1800 = 5400, and TIME gives an afternoon
		// three o'clock as 15:00.
		new ParamConvert("duration", "secs", "SECONDS").putJsonFromIntent(intent, out);
		new ParamConvert("clock", "at", "TIME").putJsonFromIntent(intent, out);
		// A bare day number under DATE is an offset from today, so 3 gives the date three days
		// ahead.
		new ParamConvert("day", "date", "DATE").putJsonFromIntent(intent, out);
		// Three keys map to three outputs: the year slot gives 2015, the month-day slot gives
		// 03-08, and an unspecified calendar stays the text "unspecified".
		new ParamConvert("year-monthday-calendar", "y-md-cal", "DATE").putJsonFromIntent(intent, out);
		new ParamConvert("year", "only_year", "DATE_YEAR").putJsonFromIntent(intent, out);
		// CHANNEL drops the trailing channel word; STRING with a default puts the default in place
		// of unspecified, and STRING without one removes the inner space.
		new ParamConvert("channel", "ch", "CHANNEL").putJsonFromIntent(intent, out);
		new ParamConvert("city", "c", "STRING", "北京").putJsonFromIntent(intent, out);
		new ParamConvert("name", "who", "STRING").putJsonFromIntent(intent, out);
		assertEquals("25", out.getString("n"));
		assertEquals("13800138000", out.getString("tel"));
		assertEquals("3.5", out.getString("p"));
		assertEquals("5400", out.getString("secs"));
		assertEquals("15:00", out.getString("at"));
		assertEquals(SdkTestSupport.daysFromToday(3), out.getString("date"));
		assertEquals("2015", out.getString("y"));
		assertEquals("03-08", out.getString("md"));
		assertEquals("unspecified", out.getString("cal"));
		assertEquals("2015", out.getString("only_year"));
		assertEquals("中央一台", out.getString("ch"));
		assertEquals("北京", out.getString("c"));
		assertEquals("小乐", out.getString("who"));
	}

	@Test
	public void dateShortcutsAndCalendars() throws Exception {
		SceneIntent intent = intent("{\"intent\":{\"when\":\"future\",\"y\":\"unspecified\",\"lunar\":\"正月初一\","
				+ "\"year\":\"2024年\",\"type\":\"chinese\",\"to\":\"solar\"}}");
		JSONObject out = new JSONObject();
		// Under DATE an unspecified year becomes the current year and the value future passes
		// through; the missing cal slot is not checked.
		new ParamConvert("y-when-cal", "a-b-c", "DATE").putJsonFromIntent(intent, out);
		// A lone unspecified DATE slot gives today's date.
		new ParamConvert("y", "today", "DATE").putJsonFromIntent(intent, out);
		// CALENDAR, driven by the to slot, converts the lunar first day of the first month of 2024
		// to the solar date 2024-02-10.
		new ParamConvert("year-lunar-type-to", "solar", "CALENDAR").putJsonFromIntent(intent, out);
		// As DATE the same lunar slots stay lunar, giving 2024, 01-01 and the calendar type.
		new ParamConvert("year-lunar-type", "ly-lmd-lc", "DATE").putJsonFromIntent(intent, out);
		assertEquals(Integer.toString(Calendar.getInstance().get(Calendar.YEAR)), out.getString("a"));
		assertEquals("future", out.getString("b"));
		assertEquals(SdkTestSupport.daysFromToday(0), out.getString("today"));
		assertEquals("2024-02-10", out.getString("solar"));
		assertEquals("2024", out.getString("ly"));
		assertEquals("01-01", out.getString("lmd"));
		assertEquals("chinese", out.getString("lc"));
	}

	@Test
	public void combineAndOptimal() throws Exception {
		SceneIntent intent = intent("{\"intent\":{\"a\":\"甲\",\"b\":\"unspecified\",\"c\":\"丙\",\"d\":\"丁\"}}");
		JSONObject out = new JSONObject();
		// The spec '#c' takes every slot except c and skips the unspecified b, giving the values
		// of a and d joined by a space.
		new ParamConvert("#c", "all", "COMBINE").putJsonFromIntent(intent, out);
		// With '&' the listed order is kept and the missing x and the unspecified b are skipped,
		// so d comes before a.
		new ParamConvert("d&x&b&a", "some", "COMBINE").putJsonFromIntent(intent, out);
		// OPTIMAL takes the first listed slot that has a usable value, here c; when none is
		// usable, the default is written.
		new ParamConvert("x&b&c&a", "first", "OPTIMAL").putJsonFromIntent(intent, out);
		new ParamConvert("x&b", "none", "OPTIMAL", "无").putJsonFromIntent(intent, out);
		assertEquals("甲 丁", out.getString("all"));
		assertEquals("丁 甲", out.getString("some"));
		assertEquals("丙", out.getString("first"));
		assertEquals("无", out.getString("none"));
	}

	@Test
	public void sceneIntentRules() throws Exception {
		// A slot whose value is error makes the intent invalid.
		assertFalse(intent("{\"intent\":{\"a\":\"error\"}}").isValid());
		SceneIntent intent = intent("{\"scene_name\":\"<music_play>\",\"mtype\":4,\"isChild\":1,"
				+ "\"match_type\":\"PARTLY\",\"intent\":{\"a\":\"x\",\"b\":\"unspecified\",\"text\":\"y\"}}");
		assertTrue(intent.isValid());
		// Only one of the three slots counts as valid; b is unspecified.
		assertEquals(1, intent.getValidKeyNum());
		// A numeric mtype of 4 wins over a match_type of PARTLY, while match_type alone or an
		// mtype of 3 alone give the results checked next.
		assertEquals(SceneIntent.MatchType.COMPLETELY, intent.getMatchType());
		assertEquals(SceneIntent.MatchType.COMPLETELY, intent("{\"match_type\":\"COMPLETELY\"}").getMatchType());
		assertEquals(SceneIntent.MatchType.PARTLY, intent("{\"mtype\":3}").getMatchType());
		// The domain is the scene name between '<' and the first '_' or '>'; with no scene name it
		// is null.
		assertEquals("music", intent.getEventDomain());
		assertEquals("music", intent("{\"scene_name\":\"<music>\"}").getEventDomain());
		assertNull(intent("{}").getEventDomain());
		// Scene names compare without regard to case and a prefix matches, but a different full
		// name such as <music> does not.
		assertTrue(intent.SceneNameEqualWith("<music"));
		assertTrue(intent.SceneNameEqualWith("<MUSIC_PLAY>"));
		assertFalse(intent.SceneNameEqualWith("<music>"));
		assertTrue(intent.IsChild());
		// toJsonObj writes the raw text from the constructor over the value y of the text slot.
		assertEquals("原文", intent.toJsonObj().getJSONObject("intent").getString("text"));
		assertNull(intent.getStringValueByKey("missing"));
	}
}
