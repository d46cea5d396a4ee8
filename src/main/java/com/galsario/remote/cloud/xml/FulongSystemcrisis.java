package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Root;

/**
 * Service status document (be-status.xml): &lt;systemcrisis&gt;&lt;info text="..."/&gt;&lt;/systemcrisis&gt;
 */
@Root(name = "systemcrisis")
public class FulongSystemcrisis extends FulongNotification {
}
