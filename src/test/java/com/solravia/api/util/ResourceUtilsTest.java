package com.solravia.api.util;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meteoroid.MidpTestRunner;
import org.meteoroid.core.ActivityHost;
import org.robolectric.Robolectric;

import xzrjzhxsgz.cb.R;

@RunWith(MidpTestRunner.class)
public class ResourceUtilsTest {

	@Before
	public void host() {
		Robolectric.buildActivity(ActivityHost.class).create();
		ResourceUtils.setBasePath(null);
		ResourceUtils.clearCache();
	}

	@Test
	public void bitmapsFromDrawablesOrAssetsAndRawFilesByName() throws Exception {
		assertEquals(48, ResourceUtils.loadBitmap("icon").getWidth());
		assertEquals(R.raw.app, ResourceUtils.getRawId("app"));
		ResourceUtils.setBasePath("abresource");
		assertEquals(160, ResourceUtils.loadBitmap("loading1").getWidth());
	}

	@Test(expected = IOException.class)
	public void unknownBitmapName() throws Exception {
		ResourceUtils.loadBitmap("nothing");
	}
}
