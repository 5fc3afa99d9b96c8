package com.Teldetec.Scores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launcherWithoutLoginOpensLandingPage() {
        Page_dashboard dashboard = open(Page_dashboard.class);
        assertTrue(dashboard.isFinishing());
        follow(dashboard, Page_home.class);
    }
}
