package org.pelmetec.yakamoz.common;

/**
 * System dependent constant. Simple method to change system, depend on
 * Windows/Linux/OSX or another
 */
public class OsDependConst {
    /**
     * Define directory where script will be store.
     */
    public static final String SCRIPT_DIRECTORY = "\\script\\";

    /**
     * Directory where store help files.
     */
    public static final String HELP_DIRECTORY = "help\\";

    /**
     * Name of configuration file.
     */
    public static final String CONFIGURATION_FILE = "config.xml";

    /**
     * Help index file from root help directory.
     */
    public static final String HELP_INDEX_FILE = "help.htm";

    /**
     * Help writting script help file, from root help directory.
     */
    public static final String HELP_WRITTING_SCRIPT_FILE = "help.htm";
}
