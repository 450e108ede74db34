/*
 * Splits a command line into plain arguments and recognised options. parse first turns the flag
 * list into a map from each flag to whether it takes a value. It then walks the arguments once,
 * putting matches into an options map and everything else, in order, into an argument list. The
 * resulting instance holds both collections, and toString renders them. signalName separately maps
 * a small set of integer codes to labels.
 */
package com.garmerel.agent.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Parsing of arguments of a commandline
 *
 * no exceptions when options not existing
 */

public class ArgParser {

    private ArrayList args;
    private HashMap options;

    /**
     * A trailing "=" marks a flag that takes the following argument as its value, and the "=" is
     * stripped from the key: "-port=" is stored as "-port" -> TRUE and "-v" as "-v" -> FALSE. A
     * duplicate flag keeps the last kind seen.
     */
    private static HashMap parseFlags(String[] optionFlags) {
        HashMap flagmap = new HashMap(optionFlags.length);
        for(int i = 0; i < optionFlags.length; i++) {
            String flag = optionFlags[i];
            if(flag.endsWith("=")) flagmap.put(flag.substring(0, flag.length() - 1), Boolean.TRUE);
            else flagmap.put(flag, Boolean.FALSE);
        }
        return flagmap;
    }

    private static ArgParser parse(String[] args, String[] optionFlags) {
        ArrayList outargs = new ArrayList(args.length);
        HashMap opts = new HashMap(args.length);

        HashMap flagmap = parseFlags(optionFlags);

        for(int i = 0; i < args.length; i++) {
            String arg = args[i];
            // Matching is exact, so an argument written as "-port=8080" is not a flag and falls
            // through to the plain arguments.
            if(flagmap.containsKey(arg)) {
                Boolean addnext = (Boolean) flagmap.get(arg);
                // Switch options are stored with a null value, so their presence must be tested
                // with containsKey, not get.
                if(!addnext.booleanValue()) opts.put(arg, null);
                else {
                    // The pre-increment consumes the value so it is not also kept as a plain
                    // argument: {"-port","80","x"} gives option -port=80 and args [x]. A value
                    // flag as the last argument throws, and a repeated flag overwrites the earlier
                    // value.
                    if(i + 1 < args.length) opts.put(arg, args[++i]);
                    else throw new RuntimeException("No value for valueoption '" + arg + "'");
                }
            } else {
                outargs.add(arg);
            }

        }

        return new ArgParser(outargs, opts);
    }

    private static final int NO_SIGNAL = -1;
    private static final int KL15_OFF = 0;
    private static final int KL15_ON = 1;
    private static final int IMPOSSIBLE = 2;

    /**
     * Codes -1 to 2 have fixed labels. Any code above 2 is reported as invalid together with its
     * number, and any code below -1 as a connection error.
     */
    private static String signalName(int signal) {
        switch(signal) {
            case ArgParser.KL15_ON:
                return "KL-15 on";
            case ArgParser.KL15_OFF:
                return "KL-15 off";
            case ArgParser.IMPOSSIBLE:
                return "impossible";
            case ArgParser.NO_SIGNAL:
                return "no signal";
            default:
                return signal > ArgParser.IMPOSSIBLE ? "invalid signal (" + signal + ")" : "connection error";
        }
    }

    public ArgParser() {
    }

    /**
     * toString depends on instances built here by parse, because the public no-argument
     * constructor leaves both collections null.
     */
    private ArgParser(ArrayList args, HashMap options) {
        this.args = args;
        this.options = options;
    }

    private ArrayList getArgs() {
        return args;
    }

    private String[] getArgsArray() {
        return (String[]) args.toArray(new String[0]);
    }

    private HashMap getOptions() {
        return options;
    }

    @Override
    public String toString() {
        // Produces text such as "Args : a,b Options : -port-80,-v-null", where switch options show
        // their null value. Option order follows HashMap iteration.
        StringBuffer buffy = new StringBuffer();

        if(args.size() > 0) {
            buffy.append("Args : ");
            for(Iterator it = args.iterator(); it.hasNext();) {
                buffy.append(it.next());
                if(it.hasNext()) buffy.append(',');
            }
        }

        if(options.size() > 0) {
        	buffy.append(" Options : ");
        	for(Iterator it = options.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                buffy.append(entry.getKey());
                buffy.append('-');
                buffy.append(entry.getValue());
                if(it.hasNext()) buffy.append(',');
            }
        }

        return buffy.toString();
    }

}
