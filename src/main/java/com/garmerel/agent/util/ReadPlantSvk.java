/*
 * Reads the plant SVK with request 22 F1 03 and parses the reply as an SvkTelegram labeled "SVK
 * plant", then warns when its time code or programming system type is not allowed for this SVK
 * kind. One NamedRequest is built in the constructor, and both createTelegram and defaultTelegram
 * return it whatever the arguments, so the service keeps no per-call state.
 */
package com.garmerel.agent.util;

public class ReadPlantSvk extends SvkService implements NamedService {
    private static ReadPlantSvk instance = new ReadPlantSvk();
	
	private final NamedRequest job;
    
    public ReadPlantSvk() {
        job = new NamedRequest("ReadPlantSVK", "22 F1 03", this);
    }

    
	@Override
	public final SvkTelegram parse(DiagFrame responseBytes) {
		return create(responseBytes, "SVK plant");
	}

	@Override
	protected final void validateSvk(SvkTelegram svkTelegram, ReportSink report) {
		// Only time codes 0x0D and 0x0E pass. Any other value, for example 0x0B, yields a warning
		// rather than an error.
		byte tek;
		// pruefe TEK
		if ((tek = svkTelegram.getTimeCode()) != 0x0D && tek != 0x0E) {
			report.warning("TEK (" + HexUtil.byteToHex(tek) + ") invalid in SVK-Werk");
		}
		// pruefe programmingDeviceType
		byte programmingDeviceType;
		if (svkTelegram.isExtended() && (programmingDeviceType = svkTelegram.getProgSystemType()) != 0x01) {
			report.warning("programmingDeviceType (" + HexUtil.byteToHex(programmingDeviceType) + ") invalid in SVK-Werk");
		}
	}
	
	@Override
	public final BasicPacket createTelegram(Object... args) {
		return job;
	}
	
	public final NamedRequest getJob() {
		return job;
	}
	
	@Override
	public final String getName() {
		return job.getName();
	}
	
	@Override
	public String toString() {
		return job.toString();
	}

	
	@Override
	public final TelegramResponse createResponse(DiagFrame response) {
		return create(response, "SVK plant");
	}


	@Override
	public final BasicPacket defaultTelegram() {
		return job;
	}


}
