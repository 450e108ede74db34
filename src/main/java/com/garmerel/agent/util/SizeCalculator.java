/*
 * Estimates how many bytes a download of a given type moves for a map record, then turns that into
 * a count of flash chunks. If the record has a Gfp, every bootloader, software and calibration
 * block is summed whatever the type. Otherwise an Fp contributes fixed parts chosen by type,
 * reading only the first segment of each part. With neither present, fixed sizes per type are
 * used.
 */
package com.garmerel.agent.util;

import com.garmerel.data.AgentConstants;
import com.garmerel.data.DataSegment;
import com.garmerel.data.DownloadRequest.Type;
import com.garmerel.data.FlashBlock;
import com.garmerel.data.MapRecord;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SizeCalculator {
	
	/**
	 * mapRecord must be non-null; the Fp parts used for the chosen type must be present with at
	 * least one segment.
	 */
	public static int calculateSize(final MapRecord mapRecord, final Type type) {
		int size = 0;
		if (mapRecord.getGfp()!=null) {
			if (mapRecord.getGfp().getBtldBlocks()!=null) {
				size += sumListBlocks(mapRecord.getGfp().getBtldBlocks());
			}
			if (mapRecord.getGfp().getSoftwareBlocks()!=null) {
				size += sumListBlocks(mapRecord.getGfp().getSoftwareBlocks());
			}
			if (mapRecord.getGfp().getCalibrationBlocks()!=null) {
				size += sumListBlocks(mapRecord.getGfp().getCalibrationBlocks());
			}
		} else if (mapRecord.getFp()!=null) {
			// The two if-chains test disjoint type sets, so for any type at most one branch adds
			// to size; a type outside all eight leaves size 0.
			if (Type.U.equals(type) || Type.UF.equals(type)) {
				size += mapRecord.getFp().getBtld().segments[0].data.length;
				size += mapRecord.getFp().getPload().segments[0].data.length;
				size += mapRecord.getFp().getTload().segments[0].data.length;
				size += mapRecord.getFp().getSoft().segments[0].data.length;
				size += mapRecord.getFp().getCal().segments[0].data.length;
				// Pflash is the only Fp part checked for null before use.
				if (mapRecord.getFp().getPflash()!=null) {
					size += mapRecord.getFp().getPflash().segments[0].data.length;
				}
			} else if (Type.L.equals(type) || Type.LF.equals(type)) {
				size += mapRecord.getFp().getBtld().segments[0].data.length;
				size += mapRecord.getFp().getSoft().segments[0].data.length;
				size += mapRecord.getFp().getCal().segments[0].data.length;
			} 
			if (Type.F.equals(type) || Type.FF.equals(type)) {
				size += mapRecord.getFp().getBtld().segments[0].data.length;
				size += mapRecord.getFp().getSoft().segments[0].data.length;
				size += mapRecord.getFp().getCal().segments[0].data.length;
			} else if (Type.P.equals(type) || Type.PF.equals(type)) {
				size += mapRecord.getFp().getCal().segments[0].data.length;
			}
		} else {
			// Fixed sizes apply: 3996672 for L, LF, U, UF, F and FF, 524032 for P and PF, and 0
			// for any other type.
			if (Type.L.equals(type) || Type.LF.equals(type) || Type.U.equals(type) || Type.UF.equals(type)) {
				size = 3996672;
			}
			if (Type.F.equals(type) || Type.FF.equals(type)) {
				size = 3996672;
			} else if (Type.P.equals(type) || Type.PF.equals(type)) {
				size = 524032;
			}
		}
		return size;
	}
	
	/**
	 * Adds the data length of every segment in every block; a block whose segments are null adds
	 * 0. AtomicInteger serves as a counter the lambdas can change.
	 */
	private static int sumListBlocks(final List<FlashBlock> blocks) {
		AtomicInteger total = new AtomicInteger(0);
		if (blocks!=null) {
			blocks.stream().forEach(flashBlock -> {
				DataSegment[] segments = flashBlock.segments;
				AtomicInteger blockTotal = new AtomicInteger(0);
				if (segments!=null) {
					Arrays.stream(segments).forEach(seg -> {
						blockTotal.addAndGet(seg.data.length);
					});
				}
				total.addAndGet(blockTotal.get());
			});
		}
		return total.get();
	}
	
	/**
	 * Adds the data lengths of one segment array, giving 0 for null.
	 */
	private static int sumArrayBlocks(final DataSegment[] segments) {
		AtomicInteger total = new AtomicInteger(0);
		if (segments!=null) {
			Arrays.stream(segments).forEach(seg -> {
				total.addAndGet(seg.data.length);
			});
		}
		return total.get();
	}
	
	
	public static int calculateBlockCount(final MapRecord mapRecord, final Type type) {
		final int size = calculateSize(mapRecord, type);
		// Integer division drops a partial chunk: with a chunk size of 1000, a size of 2500 gives
		// 2.
		return size/AgentConstants.flashChunkSize;
	}

}
