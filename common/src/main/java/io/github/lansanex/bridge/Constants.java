/*
 * Holds the mod id, its display name, and a shared SLF4J logger named after the display name.
 */
package io.github.lansanex.bridge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Constants {
    public static final String MOD_ID = "bridge";
    public static final String MOD_NAME = "Bridge";

    public static final Logger LOG = LoggerFactory.getLogger(MOD_NAME);
}
