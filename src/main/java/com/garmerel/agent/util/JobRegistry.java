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
                ServiceRequest2 request = new ServiceRequest2(name, message, descr, null);
                jobsByName.put(request.toResponse(), request);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static ServiceRequest2 parseJob(String line) {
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
        ServiceRequest2 request = new ServiceRequest2(name, message, descr, null);
        return request;
    }

    private ServiceRequest2 findJob(String name) {
        return (ServiceRequest2) jobsByName.get(name);
    }

    private static ServiceRequest2 lookupJob(String name) {
        return (ServiceRequest2) JobRegistry.instance.jobsByName.get(name);
    }

    private static ServiceRequest2 HardReset = JobRegistry.lookupJob("HardReset");
    
    private static ServiceRequest2 DefaultSession = JobRegistry.lookupJob("DEFSESS");
    private static ServiceRequest2 ExtendedSession = JobRegistry.lookupJob("EXTDIAGSESS");
    private static ServiceRequest2 ProgSession = JobRegistry.lookupJob("PROGSESS");
    private static ServiceRequest2 CodSession = JobRegistry.lookupJob("CODSESS");
    private static ServiceRequest2 TransportSession = JobRegistry.lookupJob("SWTSESS");
    
    private static ServiceRequest2 ReadCurrentSVK = JobRegistry.lookupJob("ReadCurrentSVK");

    private static ServiceRequest2 ReadFlashTimingParameter = JobRegistry.lookupJob("ReadFlashTimingParameter");
    private static ServiceRequest2 ReadActiveDiagnosticSession = JobRegistry.lookupJob("ReadActiveDiagnosticSession");
    private static ServiceRequest2 ReadActiveSessionState = JobRegistry.lookupJob("ReadActiveSessionState");
    private static ServiceRequest2 ReadEnergyMode = JobRegistry.lookupJob("ReadEnergyMode");
    private static ServiceRequest2 ReadExtendedMode = JobRegistry.lookupJob("ReadExtendedMode");
    private static ServiceRequest2 DevideSerReadCurrentSVK = JobRegistry.lookupJob("ReadCurrentSVK");
    private static ServiceRequest2 emptyKeyJob = JobRegistry.lookupJob("");
    private static ServiceRequest2 secondEmptyKeyJob = JobRegistry.lookupJob("");
    private static ServiceRequest2 SetEnergyModeDefault = JobRegistry.lookupJob("SetEnergyModeDefault");
    private static ServiceRequest2 SetEnergyModeFlash = JobRegistry.lookupJob("SetEnergyModeFlash");
    private static ServiceRequest2 SetEnergyModeProduction = JobRegistry.lookupJob("SetEnergyModeProduction");
    private static ServiceRequest2 SetEnergyModeTransport = JobRegistry.lookupJob("SetEnergyModeTransport");
    private static ServiceRequest2 SetExtendedModeFlash = JobRegistry.lookupJob("SetExtendedModeFlash");

    private static ServiceRequest2 CheckProgPreCond = JobRegistry.lookupJob("CheckProgPreCond");
    private static ServiceRequest2 ActivateParallelFlashMode = JobRegistry.lookupJob("ActivateParallelFlashMode");
    private static ServiceRequest2 ActivateNormalFlashMode = JobRegistry.lookupJob("ActivateNormalFlashMode");

    private static ServiceRequest2 RequestTransferExit = JobRegistry.lookupJob("RequestTransferExit");
    
    private static ServiceRequest2 ReadMemoryAddress = JobRegistry.lookupJob("ReadMemoryAddress");
    private static ServiceRequest2 ReadMemorySegmentationTable = JobRegistry.lookupJob("ReadMemorySegmentationTable");
    
}
