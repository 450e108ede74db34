/*
 * Tests whether a process class's unsigned code is in a fixed set, keeping the codes sorted so
 * that each test is a binary search. The class also holds diagnostic service and telegram factory
 * instances. The four field initializers run first, then the static block builds the remaining
 * services in order, keeping some in public constants and building others without keeping a
 * reference. Loading this class for any reason, such as creating a filter, builds all of them.
 */
package com.garmerel.agent.util;

import java.util.Arrays;

public class ProcessClassFilter implements Predicate<ProcessClass> {
   private int[] codes;
   public static final IdentificationService identificationService = new IdentificationService();
   public static final VariantService variantService = new VariantService();
   public static final DiagnosisAddressService diagnosisAddressService = new DiagnosisAddressService();
   public static final VehicleInfoService vehicleInfoService = new VehicleInfoService();
   public static final SeedService securityAccessService;
   public static final AuthenticationService authenticationService;
   public static final TelegramFactory defaultSession;
   public static final TelegramFactory extendedSession;
   public static final TelegramFactory programmingSession;
   public static final TelegramFactory developmentSession;
   public static final TelegramFactory codingSession;
   public static final TelegramFactory semRoutineD;
   public static final TelegramFactory semRoutineF;
   public static final TelegramFactory eraseMemory;
   public static final TelegramFactory programmingDependency;
   public static final TelegramFactory sexmfRoutine;
   public static final RequestDownloadCommand requestDownload;
   public static final RequestDownloadCommand requestUpload;
   public static final TransferDataService transferData;
   public static final ChecksumService checksum;
   public static final TransferModeService transferMode;
   public static final TransferBlockService transferBlock;
   public static final TelegramFactory transferExit;
   public static final CheckMemoryRoutine checkMemory;
   public static final ProgrammingDateService programmingDate;
   public static final CurrentSvkService readSvk;
   public static final DtcStatusService readFaultMemory;
   public static final ClearAllDtcRequest clearFaultMemory;
   public static final DtcOffRequest controlDtcSetting;
   public static final CodingDataService readCoding;
   public static final WriteCodingDataCommand writeCoding;
   public static final CodingChecksumService codingChecksum;
   public static final ConfigurableService eraseCoding;
   public static final TelegramFactory hardReset;

   static {
      // These are built but not stored in a field, so this class keeps no reference to them.
      new EcuResetService();
      new KeepAliveService();
      securityAccessService = new SeedService();
      authenticationService = new AuthenticationService();
      new CertificateService();
      defaultSession = new SessionServiceBase("DSC_DS", "10 01");
      extendedSession = new SessionServiceBase("DSC_ES", "10 03");
      programmingSession = new SessionServiceBase("DSC_PS", "10 02");
      developmentSession = new SessionServiceBase("DSC_DEVS", "10 4F");
      codingSession = new SessionServiceBase("DSC_CS", "10 41");
      new SessionServiceBase("DSC_SWTS", "10 41");
      semRoutineD = new NamedRoutine("RCS_SEMD", "31 01 0F 0C 00");
      new NamedRoutine("RCS_SEMT", "31 01 0F 0C 02");
      new NamedRoutine("RCS_SEMP", "31 01 0F 0C 01");
      semRoutineF = new NamedRoutine("RCS_SEMF", "31 01 0F 0C 03");
      eraseMemory = new EraseMemoryAddressedService();
      programmingDependency = new CheckProgDepsRoutine();
      new FlashStateService();
      sexmfRoutine = new NamedRoutine("RCS_SEXMF", "31 01 10 03 01");
      new NamedRoutine("RCS_ACT_P_FM", "31 01 10 0E");
      new NamedRoutine("RCS_ACT_N_FM", "31 01 10 0F");
      // The download and upload commands are the shared constants of RequestDownloadCommand, not
      // new instances.
      requestDownload = RequestDownloadCommand.DOWNLOAD;
      requestUpload = RequestDownloadCommand.UPLOAD;
      transferData = new TransferDataService();
      checksum = new ChecksumService();
      new SignatureService();
      new WriteFingerPrintCommand();
      // Reuses the default instance of TransferModeService instead of constructing one.
      transferMode = TransferModeService.defaultMode;
      transferBlock = new TransferBlockService();
      transferExit = new ConfigurableService("RTE", "37", 1, true);
      checkMemory = new CheckMemoryRoutine();
      new ReadProgrammingCounter();
      programmingDate = new ProgrammingDateService();
      new SoftwareActivationService();
      readSvk = new CurrentSvkService();
      readFaultMemory = new DtcStatusService();
      clearFaultMemory = new ClearAllDtcRequest();
      controlDtcSetting = new DtcOffRequest();
      new DnmtRequest();
      readCoding = new CodingDataService();
      writeCoding = new WriteCodingDataCommand();
      codingChecksum = new CodingChecksumService();
      new VinService();
      new EcuSerialNumberService();
      new PowerModeService();
      new EnergyModeService();
      new FlashTimingParameterService();
      new ConfigurableService("TP", "3E 00", 2, true);
      new MinLengthService("RDBI_InfoStorage", "22 20 00");
      new ConfigurableService("RCS_EraseInfoStorage", "31 01 0F 06", 4, false);
      eraseCoding = new ConfigurableService("RCS_EraseCoding", "31 01 0F 01", 3, false);
      hardReset = new HardResetService();
      new SoftResetService();
      new ReadStatusService();
   }

   /**
    * The varargs array is sorted in place, so an array passed in directly is reordered for the
    * caller and shared with this filter. Codes must be given as 0..255: a negative value, such as
    * getCode() returns for codes from 128 up, can never match.
    */
   public ProcessClassFilter(int... codes) {
      this.codes = codes;
      Arrays.sort(this.codes);
   }

   private boolean matchesCode(ProcessClass processClass) {
      byte code = processClass.getCode();
      return Arrays.binarySearch(this.codes, code & 255) >= 0;
   }

   @Override
   public final boolean test(ProcessClass processClass) {
      byte code = processClass.getCode();
      // The mask turns the signed byte into 0..255 before the search, so SWUP's byte -64 is
      // searched as 192. binarySearch relies on the array the constructor sorted.
      return Arrays.binarySearch(this.codes, code & 255) >= 0;
   }

   public ProcessClassFilter() {
      // With no codes, every test returns false.
      this.codes = new int[0];
   }
}
