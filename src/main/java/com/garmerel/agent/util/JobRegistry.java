/*
 * Singleton that, when the class is initialized, reads jobdef.txt into a map from job name to
 * NamedRequest. Each line has the form "name;message[;description]" and becomes a request with no
 * telegram factory. The static fields below are then resolved by name from that map. Because
 * static fields initialize in textual order, instance must stay declared first; if it were moved
 * below the lookups, lookupJob would read a null instance and throw.
 */
package com.garmerel.agent.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Deprecated
public final class JobRegistry {

    private static final JobRegistry instance = new JobRegistry();

    private Map jobsByName = new HashMap();

    private JobRegistry() {
        InputStream in = this.getClass().getResourceAsStream("jobdef.txt");
        if (in == null) {
            throw new RuntimeException("Ressource jobdef.txt not found");
        }
        try {
            List lines = FileScanner.readAllLines(in);
            Iterator it = lines.iterator();
            while (it.hasNext()) {
                String line = (String) (it.next());
                // String.split drops trailing empty strings, so "X;22F1;" yields two parts and
                // leaves the description null.
                String[] parts = line.split(";");
                if (parts.length < 2) {
                    // A line with fewer than two fields aborts static initialization and carries
                    // the offending line in the exception.
                    throw new IllegalArgumentException(line);
                }
                String name = parts[0];
                String message = parts[1];
                String descr = null;
                if (parts.length > 2) {
                    descr = parts[2];
                }
                NamedRequest request = new NamedRequest(name, message, descr, null);
                // If a name appears twice, the later line replaces the earlier request.
                jobsByName.put(request.getName(), request);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses the same way as the constructor loop but returns the request without storing it in
     * the map.
     */
    private static NamedRequest parseJob(String line) {
        String[] parts = line.split(";");
        if (parts.length < 2) {
            throw new IllegalArgumentException(line);
        }

        String name = parts[0];
        String message = parts[1];
        String descr = null;
        if (parts.length > 2) {
            descr = parts[2];
        }
        NamedRequest request = new NamedRequest(name, message, descr, null);
        return request;
    }

    private NamedRequest findJob(String name) {
        return (NamedRequest) jobsByName.get(name);
    }

    private static NamedRequest lookupJob(String name) {
        return (NamedRequest) JobRegistry.instance.jobsByName.get(name);
    }

    /**
     * Each of these fields is null when its name has no line in jobdef.txt.
     */
    private static NamedRequest HardReset = JobRegistry.lookupJob("HardReset");
    
    private static NamedRequest DefaultSession = JobRegistry.lookupJob("DEFSESS");
    private static NamedRequest ExtendedSession = JobRegistry.lookupJob("EXTDIAGSESS");
    private static NamedRequest ProgSession = JobRegistry.lookupJob("PROGSESS");
    private static NamedRequest CodSession = JobRegistry.lookupJob("CODSESS");
    private static NamedRequest TransportSession = JobRegistry.lookupJob("SWTSESS");
    
    private static NamedRequest ReadCurrentSVK = JobRegistry.lookupJob("ReadCurrentSVK");

    private static NamedRequest ReadFlashTimingParameter = JobRegistry.lookupJob("ReadFlashTimingParameter");
    private static NamedRequest ReadActiveDiagnosticSession = JobRegistry.lookupJob("ReadActiveDiagnosticSession");
    private static NamedRequest ReadActiveSessionState = JobRegistry.lookupJob("ReadActiveSessionState");
    private static NamedRequest ReadEnergyMode = JobRegistry.lookupJob("ReadEnergyMode");
    private static NamedRequest ReadExtendedMode = JobRegistry.lookupJob("ReadExtendedMode");
    /**
     * Uses the same key as ReadCurrentSVK, so both fields refer to the same request object.
     */
    private static NamedRequest DevideSerReadCurrentSVK = JobRegistry.lookupJob("ReadCurrentSVK");
    private static NamedRequest emptyKeyJob = JobRegistry.lookupJob("");
    private static NamedRequest secondEmptyKeyJob = JobRegistry.lookupJob("");
    private static NamedRequest SetEnergyModeDefault = JobRegistry.lookupJob("SetEnergyModeDefault");
    private static NamedRequest SetEnergyModeFlash = JobRegistry.lookupJob("SetEnergyModeFlash");
    private static NamedRequest SetEnergyModeProduction = JobRegistry.lookupJob("SetEnergyModeProduction");
    private static NamedRequest SetEnergyModeTransport = JobRegistry.lookupJob("SetEnergyModeTransport");
    private static NamedRequest SetExtendedModeFlash = JobRegistry.lookupJob("SetExtendedModeFlash");

    private static NamedRequest CheckProgPreCond = JobRegistry.lookupJob("CheckProgPreCond");
    private static NamedRequest ActivateParallelFlashMode = JobRegistry.lookupJob("ActivateParallelFlashMode");
    private static NamedRequest ActivateNormalFlashMode = JobRegistry.lookupJob("ActivateNormalFlashMode");

    private static NamedRequest RequestTransferExit = JobRegistry.lookupJob("RequestTransferExit");
    
    private static NamedRequest ReadMemoryAddress = JobRegistry.lookupJob("ReadMemoryAddress");
    private static NamedRequest ReadMemorySegmentationTable = JobRegistry.lookupJob("ReadMemorySegmentationTable");
    
}
