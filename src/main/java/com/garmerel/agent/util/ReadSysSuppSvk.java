/*
 * Reads the system supplier SVK with request 22 F1 02, parses the reply as an SvkTelegram labeled
 * "SVK system supplier", and warns when its time code, programming system type or programming date
 * breaks this SVK kind's rules. One NamedRequest built in the constructor is returned by both
 * createTelegram and defaultTelegram.
 */
package com.garmerel.agent.util;

import java.util.GregorianCalendar;

public class ReadSysSuppSvk extends SvkService implements NamedService {
    private static ReadSysSuppSvk instance = new ReadSysSuppSvk();
	
	private final NamedRequest job;
    
    public ReadSysSuppSvk() {
        job = new NamedRequest("ReadSysSuppSVK", "22 F1 02", this);
    }
    

	@Override
	public final SvkTelegram parse(DiagFrame responseBytes) {
		return create(responseBytes, "SVK system supplier");
	}
    
	@Override
	protected final void validateSvk(SvkTelegram svkTelegram, ReportSink report) {
		byte tek;
		// pruefe TEK
		if (!((tek = svkTelegram.getTimeCode()) == 0x0B)) {
			report.warning("TEK (" + HexUtil.byteToHex(tek) + ") != SystemSupplier in SystemSupplier-SVK");
		}
		// pruefe programmingDeviceType
		byte progSysType;
		// The cast of 0xFF to byte is needed because the type byte is signed. Compared with the
		// int 255, it would never match.
		if (svkTelegram.isExtended() && 
				!((progSysType = svkTelegram.getProgSystemType()) == 0x00 || progSysType == 0x01 || progSysType == (byte)0xFF)) {
			report.warning("programmingDeviceType (" + HexUtil.byteToHex(progSysType) + ") invalid in SystemSupplier-SVK");
		}
		// pruefe Programmierdatum in der Vergangenheit
		int progYear;
		// Two-digit years are widened with a pivot: 81 to 99 get 1900 added, and 0 to 80 get 2000
		// added. Years of 100 or more are used as given.
		if ((progYear = svkTelegram.getProgYear()) < 100) {
			if (progYear > 80) {
				progYear += 1900;
			} else {
				progYear += 2000;
			}
		}
		// GregorianCalendar counts months from zero, hence the minus one on the stored month.
		GregorianCalendar progDate = new GregorianCalendar(progYear, // year
				svkTelegram.getProgMonth() - 1,             // month
				svkTelegram.getProgDay()                    // day
				);
		if (progDate.getTime().getTime() > System.currentTimeMillis()) {
			report.warning("Programming date in the future is not allowed in SystemSupplier-SVK (" + svkTelegram.getProgDateText() + ")");
		}
	}

	@Override
	public final BasicPacket createTelegram(Object... args) {
		return job;
	}
	
	private NamedRequest getJob() {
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
		return create(response, "SVK system supplier");
	}


	@Override
	public final BasicPacket defaultTelegram() {
		return job;
	}



}
