/*
 * Feeds one config straight to DMAdConfig.serializeJsonString and checks the scene and unit rules
 * it applies, with no manager or network involved.
 */
package com.cyvatix.dmadvertisement.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvatix.dmadvertisement.model.DMSceneUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DMAdConfigTest {

    @Test
    public void scenesOrderAndProbability() {
        DMAdConfig config = new DMAdConfig();
        assertTrue(config.serializeJsonString(("{'ver':'2.0','admob':{'appid':'am','open':'1',"
                + "'banner':{'data':[{'id':'a2','name':'am_banner','open':'0'}]}},"
                + "'tencent':{'appid':'','open':'1','interstitial':{'data':[{'id':'t1','name':'tx_inter','open':'1'}]}},"
                + "'scenes':[{'name':'A','order':'a, b ,c'},{'name':'B','order':'one unit'},{'name':'C','open':'0',"
                + "'probability':'0.25','delayed':'1.5','mute':'1'},{'name':'Hi','probability':'1.5'},"
                + "{'name':'Lo','probability':'-0.2'},{'name':'','probability':''}]}").replace('\'', '"')));
        // Order strings split on commas with surrounding spaces trimmed; an order without a comma
        // stays one entry with its inner space kept.
        assertEquals(Arrays.asList("a", "b", "c"), config.getSceneUnit("A").adUnitOrderArray);
        assertEquals(Arrays.asList("one unit"), config.getSceneUnit("B").adUnitOrderArray);
        DMSceneUnit a = config.getSceneUnit("A");
        DMSceneUnit c = config.getSceneUnit("C");
        // A keeps the defaults for missing fields (open, not muted, probability 1, no delay),
        // while C sets each one.
        assertTrue(a.isOpen && !a.isMute && a.probability == 1.0f && a.delayed == 0.0f);
        assertTrue(!c.isOpen && c.isMute && c.probability == 0.25f && c.delayed == 1.5f);
        // Probability is clamped into 0..1: 1.5 gives 1 and -0.2 gives 0. The scene with an empty
        // name is stored as sceneNameInndex followed by its index, 5 here, and its empty
        // probability counts as 1.
        assertEquals(1.0f, config.getSceneUnit("Hi").probability, 0);
        assertEquals(0.0f, config.getSceneUnit("Lo").probability, 0);
        assertEquals(1.0f, config.getSceneUnit("sceneNameInndex5").probability, 0);
        // closed units are kept but not offered; an empty Tencent appid leaves Tencent closed, without units
        assertFalse(config.getAdUnit("am_banner").isOpen);
        // Every unit is either closed or dropped, so getAdUnits(1) has nothing to offer.
        assertTrue(config.getAdUnits(1).isEmpty());
        assertFalse(config.isTencentOpen());
        assertNull(config.getAdUnit("tx_inter"));
    }
}
