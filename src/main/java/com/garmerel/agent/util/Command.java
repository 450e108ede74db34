package com.garmerel.agent.util;

import java.util.List;

public class Command{

	private final int version;
	private final IdentityType keyType;
	private final boolean conditional;
	private final int identifier;
	private final byte[] data;
	
	private Command(int version, IdentityType keyType, boolean conditional, int identifier, byte[] data) {
			this.version = version;
			this.keyType = keyType;
			this.conditional = conditional;
			this.identifier = identifier;
			this.data = data;
	}
	
	private static Command withData(Command command, byte[] dataArray){
		return new Command(command.version, command.keyType, command.conditional, command.identifier, dataArray);
	}
	
	private static Command create(int version, IdentityType keyType, boolean conditional, int identifier, List dataList){
		byte[] dataArray = new byte[dataList.size()];
		for(int i=0; i<dataArray.length; i++){
			// Each element is unboxed as Byte; a null element throws NullPointerException and any
			// other type throws ClassCastException.
			dataArray[i]=(Byte)dataList.get(i);
		}
		return new Command(version, keyType, conditional, identifier, dataArray);
		
	}
	
	private static Command withDataList(Command command, List dataList){
		byte[] dataArray = new byte[dataList.size()];
		for(int i=0; i<dataArray.length; i++){
			dataArray[i]=(Byte)dataList.get(i);
		}
		return new Command(command.version, command.keyType, command.conditional, command.identifier, dataArray);
	}

	public final int getVersion() {
		return version;
	}

	public final IdentityType getKeyType() {
		return keyType;
	}

	public final boolean isConditional() {
		return conditional;
	}

	public final int getIdentifier() {
		return identifier;
	}

	public final int getDataLength() {
		return data.length;
	}

	/**
	 * Returns the held array itself, so writing to it changes this command.
	 */
	public final byte[] getData() {
		return data;
	}

	private void appendIdentifier(StringBuilder sb){
		byte[] temp = new byte[2];
		// Only the low 16 bits of identifier survive the cast, so 0x1F190 is written the same as
		// 0xF190.
		HexUtil.writeShort(temp, 0, (short)(this.identifier));
		HexUtil.appendHex(temp, " ", sb);
	}
	
	private void appendData(StringBuilder sb){
		HexUtil.appendHex(data, " ", sb);
	}
	
	public final String toReadRequestString() {
		StringBuilder sb = new StringBuilder("22 ");
		this.appendIdentifier(sb);
		return sb.toString();
	}
	
	public final String toReadResponseString() {

			StringBuilder sb = new StringBuilder("62 ");
			this.appendIdentifier(sb);
			sb.append(" ");
			this.appendData(sb);
				
		return sb.toString();
	}
	
	public final String toReadResponsePrefixString() {

			StringBuilder sb = new StringBuilder("62 ");
			this.appendIdentifier(sb);
				
		return sb.toString();
	}
	
	
	public final String toWriteRequestString(){

		StringBuilder sb = new StringBuilder("2E ");
		this.appendIdentifier(sb);
		sb.append(" ");
		this.appendData(sb);
		return sb.toString();

		
	}
	
	public final String toToggledString(){

		StringBuilder sb = new StringBuilder("2E ");
		this.appendIdentifier(sb);
		sb.append(" ");
		this.appendData(sb);
		
		String toggled = sb.toString();
	

		// Flips only the last character; any last character other than "0", not just "1", becomes
		// "0".
		if (toggled.endsWith("0")) {
           toggled = toggled.substring(0, toggled.length() - 1) + "1";
		}else {
           toggled = toggled.substring(0, toggled.length() - 1) + "0";
		}

		return toggled;
	}
	
	public final String toWriteResponseString() {

			StringBuilder sb = new StringBuilder("6E ");
			this.appendIdentifier(sb);
				
		return sb.toString();
	}
	
	@Override
	public String toString(){
		
		// Fails with NullPointerException when keyType is null.
		StringBuilder sb= new StringBuilder("CAF ");
		sb.append(this.version);
		sb.append(": ");
		sb.append(this.keyType.toString());
		sb.append(" cond: ");
		sb.append(this.conditional);
		sb.append(" ");
		this.appendIdentifier(sb);
		sb.append(": ");
		this.appendData(sb);
		
		return sb.toString();
	}
}
