package com.garmerel.agent.util;

import com.garmerel.data.DownloadRequest;
import com.garmerel.data.FlashBlock;
import com.garmerel.data.MapRecord;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Flashing for MG1 DMEs. Their flash package (fp) also carries the programming loaders (pload,
 * tload) and an optional pflash part, which full (U) flashes write before the software.
 */
@Component("fpfh")
public class FlashProgrammer extends FlashService {

	/**
	 * U types write the loaders, bootloader, software, calibration and pflash part; L and F types
	 * bootloader, software and calibration; P types the calibration only.
	 */
	@Override
	protected List<FlashBlock> blocksOf(DownloadRequest request) {
		List<FlashBlock> blocks = new ArrayList<>();
		MapRecord mr = request.getOf();
		if (mr == null || mr.getFp() == null) {
			return blocks;
		}
		DownloadRequest.Type type = request.getType();
		boolean update = DownloadRequest.Type.U.equals(type) || DownloadRequest.Type.UF.equals(type);
		boolean calOnly = DownloadRequest.Type.P.equals(type) || DownloadRequest.Type.PF.equals(type);
		if (update) {
			addBlock(blocks, mr.getFp().getPload());
			addBlock(blocks, mr.getFp().getTload());
		}
		if (!calOnly) {
			addBlock(blocks, mr.getFp().getBtld());
			addBlock(blocks, mr.getFp().getSoft());
		}
		addBlock(blocks, mr.getFp().getCal());
		if (update) {
			addBlock(blocks, mr.getFp().getPflash());
		}
		return blocks;
	}
}
