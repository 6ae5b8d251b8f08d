package com.solravia.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

	@Test
	public void entriesSplitOnCommaAndFirstColon() {
		Configuration c = new Configuration(" width:360,url:http://host:80/x,broken, height :12");
		assertEquals("360", c.getValue("width"));
		assertEquals("http://host:80/x", c.getValue("url"));
		assertEquals("12", c.getValue("height"));
		assertNull(c.getValue("broken"));
	}
}
