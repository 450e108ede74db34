package com.garmerel.agent.util;

import java.util.Arrays;

/**
 * Matches a ProcessClass by its unsigned code against a sorted code list. The static fields are
 * shared telegram and service definitions with no link to that filtering.
 */
public class ProcessClassFilter implements Predicate<ProcessClass> {
   private int[] codes;
   public static final IdentificationService identificationService = new IdentificationService();
   public static final VariantService variantService = new VariantService();
   public static final DiagnosisAddressService diagnosisAddressService = new DiagnosisAddressService();
   public static final VehicleInfoService vehicleInfoService = new VehicleInfoService();
   public static final SecurityAccessService securityAccessService;
   public static final AuthenticationService authenticationService;
   public static final TelegramDefinition defaultSession;
   public static final TelegramDefinition extendedSession;
   public static final TelegramDefinition programmingSession;
   public static final TelegramDefinition developmentSession;
   public static final TelegramDefinition codingSession;
   public static final TelegramDefinition semRoutineD;
   public static final TelegramDefinition semRoutineF;
   public static final TelegramDefinition eraseMemory;
   public static final TelegramDefinition programmingDependency;
   public static final TelegramDefinition sexmfRoutine;
   public static final RequestDownloadService requestDownload;
   public static final RequestUploadService requestUpload;
   public static final TransferDataService transferData;
   public static final ChecksumService checksum;
   public static final TransferModeService transferMode;
   public static final TransferBlockService transferBlock;
   public static final TelegramDefinition transferExit;
   public static final CheckMemoryRoutine checkMemory;
   public static final ProgrammingDateService programmingDate;
   public static final ReadSvkService readSvk;
   public static final ReadFaultMemoryService readFaultMemory;
   public static final ClearFaultMemoryService clearFaultMemory;
   public static final ControlDtcSettingService controlDtcSetting;
   public static final ReadCodingService readCoding;
   public static final WriteCodingService writeCoding;
   public static final CodingChecksumService codingChecksum;
   public static final FixedTelegramDefinition eraseCoding;
   public static final TelegramDefinition hardReset;

   static {
      new EcuResetService();
      new KeepAliveService();
      securityAccessService = new SecurityAccessService();
      authenticationService = new AuthenticationService();
      new CertificateService();
      // "10 xx" is a UDS DiagnosticSessionControl request; the second byte selects the session
      // type.
      defaultSession = new SessionControlDefinition("DSC_DS", "10 01");
      extendedSession = new SessionControlDefinition("DSC_ES", "10 03");
      programmingSession = new SessionControlDefinition("DSC_PS", "10 02");
      developmentSession = new SessionControlDefinition("DSC_DEVS", "10 4F");
      codingSession = new SessionControlDefinition("DSC_CS", "10 41");
      // Sends the same bytes as codingSession, "10 41".
      new SessionControlDefinition("DSC_SWTS", "10 41");
      // "31 01" starts a UDS RoutineControl routine; here the routine id is 0F 0C and the last
      // byte selects the variant.
      semRoutineD = new RoutineControlDefinition("RCS_SEMD", "31 01 0F 0C 00");
      new RoutineControlDefinition("RCS_SEMT", "31 01 0F 0C 02");
      new RoutineControlDefinition("RCS_SEMP", "31 01 0F 0C 01");
      semRoutineF = new RoutineControlDefinition("RCS_SEMF", "31 01 0F 0C 03");
      eraseMemory = new EraseMemoryDefinition();
      programmingDependency = new ProgrammingDependencyDefinition();
      new FlashStateService();
      sexmfRoutine = new RoutineControlDefinition("RCS_SEXMF", "31 01 10 03 01");
      new RoutineControlDefinition("RCS_ACT_P_FM", "31 01 10 0E");
      new RoutineControlDefinition("RCS_ACT_N_FM", "31 01 10 0F");
      requestDownload = new RequestDownloadService();
      requestUpload = new RequestUploadService();
      transferData = new TransferDataService();
      checksum = new ChecksumService();
      new SignatureService();
      new FingerprintService();
      transferMode = TransferModeService.defaultMode;
      transferBlock = new TransferBlockService();
      // 0x37 is the UDS RequestTransferExit service.
      transferExit = new FixedTelegramDefinition("RTE", "37", 1, true);
      checkMemory = new CheckMemoryRoutine();
      new ProgrammingCounterService();
      programmingDate = new ProgrammingDateService();
      new SoftwareActivationService();
      readSvk = new ReadSvkService();
      readFaultMemory = new ReadFaultMemoryService();
      clearFaultMemory = new ClearFaultMemoryService();
      controlDtcSetting = new ControlDtcSettingService();
      new CommunicationControlService();
      readCoding = new ReadCodingService();
      writeCoding = new WriteCodingService();
      codingChecksum = new CodingChecksumService();
      new ReadVinService();
      new SerialNumberService();
      new PowerModeService();
      new EnergyModeService();
      new TimingService();
      // "3E 00" is the UDS TesterPresent request.
      new FixedTelegramDefinition("TP", "3E 00", 2, true);
      new DataIdentifierDefinition("RDBI_InfoStorage", "22 20 00");
      new FixedTelegramDefinition("RCS_EraseInfoStorage", "31 01 0F 06", 4, false);
      eraseCoding = new FixedTelegramDefinition("RCS_EraseCoding", "31 01 0F 01", 3, false);
      hardReset = new HardResetDefinition();
      new SoftResetService();
      new ReadStatusService();
   }

   /**
    * Sorts the passed array in place, which binarySearch requires. With no arguments the array is
    * empty and nothing matches.
    */
   public ProcessClassFilter(int... codes) {
      this.codes = codes;
      Arrays.sort(this.codes);
   }

   private boolean matchesCode(ProcessClass processClass) {
      byte code = processClass.getCode();
      // Codes are listed as 0-255, so the byte must be masked: a -64 byte looks up 192.
      return Arrays.binarySearch(this.codes, code & 255) >= 0;
   }

   @Override
   public final boolean test(Object value) {
      ProcessClass processClass = (ProcessClass)value;
      byte code = processClass.getCode();
      return Arrays.binarySearch(this.codes, code & 255) >= 0;
   }

   public ProcessClassFilter() {
   }
}
