package com.garmerel.agent.util;

import com.garmerel.data.DownloadDone;
import com.garmerel.data.DownloadRequest;
import com.garmerel.data.EcuInfo;
import com.garmerel.data.FlashBlock;
import com.garmerel.data.MapRecord;
import com.garmerel.data.VehicleFlashState;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Flashing for the EGS gearbox. The map's gearbox package (gfp) names the ECU and lists its
 * bootloader, software and calibration blocks; EGS_S writes software and calibration, the EGS_M
 * types the calibration only.
 */
@Component("egsfh")
public class FlashHandler extends FlashService {

	/** Gearbox control unit address, used when the package names none. */
	private static final byte EGS = (byte) 0x18;

	@Override
	public DownloadDone flashVehicle(DownloadRequest request) throws ConnectionLostException {
		MapRecord mr = request.getOf();
		EcuInfo gfp = mr == null ? null : mr.getGfp();
		byte ecu = gfp == null || gfp.getEcu() == 0 ? EGS : gfp.getEcu();
		return flash(ecu, request, blocksOf(request));
	}

	@Override
	protected void recordFlash(VehicleFlashState vfs, MapRecord mr, boolean success) {
		vfs.setLastFlashSuccessEgs(success);
		if (success) {
			vfs.setLastMapIdEgs(mr.getId());
			vfs.setLastMapNameEgs(mr.getName());
		}
	}

	@Override
	protected List<FlashBlock> blocksOf(DownloadRequest request) {
		List<FlashBlock> blocks = new ArrayList<>();
		MapRecord mr = request.getOf();
		if (mr == null || mr.getGfp() == null) {
			return blocks;
		}
		EcuInfo gfp = mr.getGfp();
		if (DownloadRequest.Type.EGS_S.equals(request.getType()) && gfp.getSoftwareBlocks() != null) {
			for (FlashBlock block : gfp.getSoftwareBlocks()) {
				addBlock(blocks, block);
			}
		}
		if (gfp.getCalibrationBlocks() != null) {
			for (FlashBlock block : gfp.getCalibrationBlocks()) {
				addBlock(blocks, block);
			}
		}
		return blocks;
	}
}
