/*
 * Loads a list of regular expressions from a text file and tests texts against them, and
 * separately offers a static helper that runs a registry query command and returns the value found
 * in its output. Loading happens once, in the filename constructor; every read or compile failure
 * is logged and skipped, so a missing file leaves an empty list that matches nothing. The cfg and
 * loglevel query strings are built from a shared key prefix for use with queryRegistry.
 */
package de.solvevan.kioskComponents.ePayment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PinBlacklist
{
    /**
     * Raw list holding compiled Pattern objects, filled only by loadPatterns.
     */
    private LinkedList patterns;              // of Pattern elements.

    /**
     * Patterns are fully loaded before the constructor returns.
     */
    public PinBlacklist(String filename)
        {
        patterns = new LinkedList();
        loadPatterns(filename);
        }

    /**
     * Uses matches, so a pattern must cover the whole text: "0000" matches "0000" but not "00001";
     * the loop stops at the first hit, and null or empty text returns false without consulting the
     * patterns.
     */
    public final boolean matches2(String text)
        {
        // returns true, if the text matches at least one of the regular expressions
        // returns false, if no expressions are available.
        boolean result = false;
        if (text != null && text.length() > 0)
            {
            for (Iterator i = patterns.iterator();i.hasNext() && !result;)
                {
                Pattern p = (Pattern)i.next();
                Matcher m = p.matcher(text);
                result = m.matches();
                }
            }
        return result;
        }

    private void loadPatterns(String filename)
        {
        try
            {
            Log.info("+++++ PIN blacklist +++++");
            FileReader fReader = new FileReader(filename);
            BufferedReader bReader = new BufferedReader(fReader);
            try
                {
                String line = bReader.readLine();
                while (line != null)
                    {
                    String expr = line.trim();
                    // Lines are trimmed first, so blank lines and lines starting with #, ' or ;
                    // after leading spaces are skipped as comments.
                    if (expr.length() != 0 && expr.charAt(0) != '#' && expr.charAt(0) != '\'' && expr.charAt(0) != ';')
                        {
                        // An invalid expression is logged and skipped while the remaining lines
                        // still load.
                        try
                            {
                            Pattern p = Pattern.compile(expr);
                            patterns.add(p);
                            Log.info("        '" + expr + "'");
                            }
                        catch (Exception expo)
                            {
                            Log.warn("Exception occured while generating a pattern from the regular expression '" + expr + "'. " + expo.toString());
                            }
                        }
                    line = bReader.readLine();
                    }
                }
            finally
                {
                // The reader is closed even when readLine throws; that exception then reaches the
                // outer catch and is logged.
                bReader.close();
                }
            }
        catch (Exception expo)
            {
            Log.warn("Exception occured while reading blacklist file '" + filename + "'. " + expo.toString());
            }
        finally
            {
            // The closing banner is logged whether loading succeeded or failed.
            Log.info("----- PIN blacklist -----");
            }
        }

    /**
     * Leaves patterns null, so matches2 on non-empty text needs an instance from the filename
     * constructor.
     */
    public PinBlacklist() {
    }

    private static final String queryPrefix = "reg query ";

    // registry key of the ePayment settings
    private static String registryKeyArg = "\"HKLM\\Software\\LUTZ Informationssysteme GmbH\\de\\solvevan\\kioskComponents\\LUIS_ePayment\" ";

    // command querying the registry key
    private static final String queryKey = queryPrefix + registryKeyArg;

    // the queried value follows this type name in the output of the query
    private static final String typeMarker = "REG_SZ";

    // queries the cfg value of the registry key
    private static String cfgQuery = queryKey + " /v cfg";

    // queries the loglevel value of the registry key
    private static String logLevelQuery = queryKey + " /v loglevel";

    /**
     * A separate reader thread drains the process output while waitFor runs, and join then ensures
     * the whole output was collected. The value is everything after the first REG_SZ, skipping its
     * 6 characters, trimmed: "    cfg    REG_SZ    abc" gives "abc". Returns null when the marker
     * is absent or when any exception occurs, after printing its stack trace.
     */
    public static String queryRegistry(String query) {
        try {
            Process pro = Runtime.getRuntime().exec(query);
            ProcessOutputReader reader = new ProcessOutputReader(pro.getInputStream());
            reader.start();
            pro.waitFor();
            reader.join();
            String registry = reader.getOutput();
            int i = registry.indexOf(typeMarker);
            if (i == -1) {
                return null;
            } else {
                String name = registry.substring(i + 6).trim();
                return name;
            }
        } catch (Exception expo) {
            expo.printStackTrace();
            return null;
        }
    }
}
