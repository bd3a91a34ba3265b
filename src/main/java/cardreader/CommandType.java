/*
 * Identifiers for the commands that can be issued to the card reader.
 */
package cardreader;

public enum CommandType {
    EnterProtectedMode,
    ProcessMessage,
    StopReader,
    WaitForCard,
    GetCardInfo,
    CardStatus,
    DisplayTextInsertCard,
    DisplayTextPleaseWait,
    DeviceInfo,
    Tip,
    PrepareFileLoad,
    LoadFile,
    Echo,
    UpdateFirmware,
    SetComParams,
    InitTransaction,
    LeaveProtectedModeUnencrypted,
    Transfer,
    LiveCart
}
