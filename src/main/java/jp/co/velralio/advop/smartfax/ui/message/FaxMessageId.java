package jp.co.velralio.advop.smartfax.ui.message;

import java.util.Locale;

/**
 * A class that represent message ID Enum.
 */
public enum FaxMessageId {
	/**
	 * Device does not perform operation.
	 */
	MSG_FAX_BUSY(0),
	/**
	 * In a state of readiness to operate. transmission is impossible.
	 */
	MSG_FAX_READY(0),
	/**
	 * All lines are in place. press start key when origin size is only 1 sheet.
	 */
	MSG_FAX_ONHOOK(0),
	/**
	 * Select key of other party&apos;s phone no.
	 */
	MSG_FAX_ONHOOKCALL(0),
	/**
	 * Select logic obstruction station key when manual dial.
	 */
	MSG_FAX_HANDON(0),
	/**
	 * Please answer when connecting from the other party.
	 */
	MSG_FAX_COOPERATE(0),
	/**
	 * Scanning original. send at once pressing start key.
	 */
	MSG_FAX_SCAN(0),
	/**
	 * Press start key and transmit. to scan more original.
	 */
	MSG_FAX_SCANEND(0),
	/**
	 * Will cancel transmission refer to besides screen.
	 */
	MSG_FAX_SCANSTOP(0),
	/**
	 * Now calling transmission destination.
	 */
	MSG_FAX_CALL(0),
	/**
	 * Now transmitting to specified address.
	 */
	MSG_FAX_TX(0),
	/**
	 * Communication is over. please wait for the modem to get on the line.
	 */
	MSG_FAX_TXEND(0),
	/**
	 * Transmission will be cancel, Will you continue?.
	 */
	MSG_FAX_TXSTOP(0),
	/**
	 * Now connecting remote site.
	 */
	MSG_FAX_DIALENT(0),
	/**
	 * In the middle of operation of connecting forwarding address at the other party.
	 */
	MSG_FAX_COOPTRANS(0),

	/**
	 * Send origin to Org_Adr a.
	 */
	MSG_FAX_ORG_ADR(1),
	/**
	 * Next, send origin to Nxt_Adr a.
	 */
	MSG_FAX_NXT_ADR(1),
	/**
	 * Transmitting to Org_Adr o Org_CS p (address specified from address book).
	 */
	MSG_FAX_ORG_STA(1),
	/**
	 * Will you scan in other original? if no then transmission will begin.
	 */
	MSG_FAX_ADR(1),
	/**
	 * Over communication time. please send again.
	 */
	MSG_FAX_LEAVE(1),
	/**
	 * Destination receipt line is in a vacant tone condition. stop transmission.
	 */
	MSG_FAX_TONE(1),
	/**
	 * TCR full. last stored document. delete unwanted document or print out.
	 */
	MSG_FAX_TCRFULL(1),
	/**
	 * Now sending a parallel fax. there is no screen for special operation during sending.
	 */
	MSG_FAX_PARATX(1),
	/**
	 * Polling wait state.
	 */
	MSG_FAX_UNKNOWN1(1),
	/**
	 * Secure poll wait status.
	 */
	MSG_FAX_UNKNOWN2(1),
	/**
	 * Please wait for a moment while performing current jobs.
	 */
	MSG_FAX_NEXT_WAIT(1),
	/**
	 * Confirm that transmission result is printed out when power is turned off.
	 */
	MSG_FAX_SAVE_TX(1),
	/**
	 * You cannot go back to current preceding transmission.
	 */
	MSG_FAX_ERASE_TX(1),
	/**
	 * Send scanned data by fax transfer.
	 */
	MSG_FAX_TRANS_EXE(1),
	/**
	 * Fax transfer process stopped. data might have been sent partly.
	 */
	MSG_FAX_TRANS_CAN(1),

	/**
	 * System alert information is not within smartfax area.
	 * (usually no more than 116 chars & no carriage return) 46chars/line(ja)
	 * (usually no more than 41chars)                       (en)
	 */
	MSG_FAX_SYSTEM_ALERT_MESSAGE(2),
	/**
	 * Open fcu top cover. Clear the jam after copy &quot;wait&quot; light blinks while jogging.
	 */
	MSG_FAX_JOBSTOP_WAIT(2),
	/**
	 * Send removed original back into original tray, remove manually printed paper since there is remaining job for FAX.
	 */
	MSG_FAX_JOBSTOP_WAIT_SCAN_NOT_STOP(2),
	/**
	 * Pull the original from original tray. since there will remain job for FAX -> original tray is meant to be where original is set.
	 */
	MSG_FAX_JOBSTOP_WAIT_SCAN_STOP(2),
	/**
	 * Remove paper discharged to copy tray. since there will be remaining job for FAX.
	 */
	MSG_FAX_JOBSTOP_WAIT_MANUPRT(2),
	/**
	 * Remove original which was left in original tray and reset the original. there is a remaining job for FAX.
	 */
	MSG_FAX_JOBSTOP_SCAN_NOT_STOP(2),
	/**
	 * Reset original in original tray. there is a remaining job for FAX.
	 */
	MSG_FAX_JOBSTOP_SCAN_STOP(2),
	/**
	 * Remove copy paper. there is a remaining job for FAX.
	 */
	MSG_FAX_JOBSTOP_MANUPRT(2),
	/**
	 * Due to papar jam and other machine related troubles, no normal operaion is available now.
	 */
	MSG_FAX_JOBSTOP_NOMAL(2),
	/**
	 * Cannot perform transmission while registration mode is used.
	 */
	MSG_FAX_JOBSTOP_TXWAIT(2),
	/**
	 * You don&apos;t have authorization to usercode setting.
	 */
	MSG_FAX_COOP_NOTUSE_USERCODE(2),
	/**
	 * You don&apos;t have authorization to external device.
	 */
	MSG_FAX_COOP_NOTUSE_EXTERNAL(2),
	/**
	 * System error no.1 occurred on the network (error description:ntw-fs).
	 */
	MSG_FAX_COOP_NOTUSE_NETWORK(2),
	/**
	 * System error no.1 occurred (error description:fs-err).
	 */
	MSG_FAX_COOP_NOTUSE_UNKNOWN(2),
	/**
	 * HDD is not install or there are error in them.
	 */
	MSG_FAX_COOP_NOTUSE_HDDERR(2),
	/**
	 * Another job in queue. wait for a moment.
	 */
	MSG_FAX_COOP_NOTUSE_WAIT(2),
	/**
	 * Place original and set the function to use.
	 */
	MSG_FAX_COOP_CONNECT_EXECUTE(2),
	/**
	 * Cooperate your devices.
	 */
	MSG_FAX_COOP_CONNECT_CANCEL(2),
	/**
	 * Error occured during connecting to server. Get external access privilege from admin then try sending again.
	 */
	MSG_FAX_COOP_ERROR_CONNECT(2),
	/**
	 * Cannot be used due to server certification error. please send again after consulting admin.
	 */
	MSG_FAX_COOP_ERROR_CERT(2),
	/**
	 * Error occured during transferring information to server. Check network connection then try sending again.
	 */
	MSG_FAX_COOP_ERROR_TRANSFER(2),
	/**
	 * MFP is being used by user, please send again after it is grabbed by other.
	 */
	MSG_FAX_COOP_ERROR_COMPO(2),
	/**
	 * MFP is being used by user, please send again after it is grabbed by other.
	 */
	MSG_FAX_COOP_ERROR_BUSY(2),
	/**
	 * Some error occured on server site. please try again after it recovers.
	 */
	MSG_FAX_COOP_ERROR_OTHER(2),
	/**
	 * FCU connected to server is being used, please send again after it is grabbed by other.
	 */
	MSG_FAX_COOP_ERROR_BUSY2(2),
	/**
	 * Turn on the conencted MFP system power then send again.
	 */
	MSG_FAX_COOP_ALERT_POFFDET(2),
	/**
	 * No paper in tray.
	 */
	MSG_FAX_NOPAPER_NORM(2),
	/**
	 * No paper in tray.
	 */
	MSG_FAX_NOPAPER_UNKNOWN(2),
	/**
	 * No paper/size error.
	 * No paper in tray.
	 */
	MSG_FAX_NOPAPER_BYPASS(2),
	/**
	 * Eject tray is full. remove paper discharged to eject tray.
	 */
	MSG_FAX_EXTRAY_FULL(2),
	/**
	 * Printing paper may be insufficient.
	 */
	MSG_FAX_NOPAPER_TRAY(2),
	/**
	 * System error. press enter key.
	 */
	MSG_FAX_FDTRAY_ERROR(2),
	/**
	 * Inner tray is invalid.
	 */
	MSG_FAX_EXTRAY_INVALID(2),
	/**
	 * Clean the charger prior to insertion of toner.
	 */
	MSG_FAX_TONER_END(2),
	/**
	 * Close cover or exchange ets ribbon.
	 */
	MSG_FAX_COVER_OPEN(2),
	/**
	 * Insert soon fresh toner. printing is possible for a period but may be stopped soon.
	 */
	MSG_FAX_TONER_END_ENTRY(2),
	/**
	 * Selected bypass paper size does not match with the original.
	 */
	MSG_FAX_BYPASS_SIZE_ERROR(2),
	/**
	 * Exchanging toner 1.the photo receptor is damaged.
	 */
	MSG_FAX_CANNOT_FEED_PATH(2),
	/**
	 * Exchane toner0 for safety clean the charger.
	 */
	MSG_FAX_NOT_PRINT_TONER(2),
	/**
	 * Security print default error occured during printing.
	 */
	MSG_FAX_CANNOT_SECURITY_PRINT(2),
	/**
	 * Network error occured.
	 */
	MSG_FAX_NETWORK_ERROR(2),
	/**
	 * Program of ASIC S completed successfully. now machine will initialized.
	 * Place &quot;LCDCTL.exe&quot; onto SD or USB storage and insert it to SD slot or USB slot, Is it OK?.
	 */
	MSG_FAX_UPDATE_COMPLETE(2),
	/**
	 * Program of ASIC R will be executed.
	 * remove SD card or USB storage.
	 */
	MSG_FAX_UPDATE_EXECUTE(2),
	/**
	 * Selected TTI information is not setted or invalid.
	 */
	MSG_FAX_SCN_NO_TTIREG(2),
	/**
	 * There is no PIN code.
	 */
	MSG_FAX_SCN_NO_PINCODE(2),
	/**
	 * Sender&apos;s fax no.<4> of sender name <1> not prepared.
	 */
	MSG_FAX_SCN_NONE_SENDER_USE(2),
	/**
	 * Sender&apos;s fax no.<4> of sender name<1> not prepared.
	 * Sender&apos;s information not prepared.
	 */
	MSG_FAX_SCN_NONE_SENDER_ADDR(2),
	/**
	 * Certification cannot send data by line selection designated by license.
	 * Try sender function.
	 */
	MSG_FAX_SCN_LS_NO_LICENCE_SEND(2),
	/**
	 * There might be something wrong with certification.
	 */
	MSG_FAX_SCN_CERT_ERROR(2),
	/**
	 * Email address of SMTP return destination (from) is abnormal. can&apos;t send.
	 */
	MSG_FAX_SCN_SMTP_MAILADDR_ERR(2),
	/**
	 * Pdf digital signature information is abnormal, image loss may occur.
	 */
	MSG_FAX_SCN_PDF_SIGN_TROUBLE(2),
	/**
	 * Certification for pdf/a digital signature cannot be used.
	 * try other image format.
	 */
	MSG_FAX_SCN_PDF_SIGN_OUTSIDE(2),
	/**
	 * Error occurred is digital signature.
	 */
	MSG_FAX_SCN_SIGN_CERT_TROUBLE(2),
	/**
	 * Certification for pdf/a digital signature cannot be used.
	 * try other image format.
	 */
	MSG_FAX_SCN_SIGN_OUTSIDE(2),
	/**
	 * You cannot perform operation during scanning and sending a part of original by [original read all] in processing.
	 */
	MSG_FAX_SCN_ENC_OUTSIDE(2),
	/**
	 * Original scanned beyond are set to adf(data not shown).
	 */
	MSG_FAX_SCN_ADF_ERR(2),
	/**
	 * Original scanned beyond are set to adf(data not shown).
	 */
	MSG_FAX_SCN_ADF_ERR2(2),
	/**
	 * Original scanned beyond are set to plt(data not shown).
	 */
	MSG_FAX_SCN_PLT_ERR(2),
	/**
	 * Original scanned beyond are set to plt(data not shown).
	 */
	MSG_FAX_SCN_PLT_ERR2(2),
	/**
	 * Original scanned beyond are set to plt(data not shown).
	 */
	MSG_FAX_SCN_PLT_ERR3(2),
	/**
	 * Cannot perform operation during scanning and sending a part of original by [original read all] in processing.
	 */
	MSG_FAX_SCN_OWNER_ERR(2),
	/**
	 * Continuous scan error has occurred.
	 */
	MSG_FAX_SCN_SCAN_ERR(2),
	/**
	 * It is impossible to re-scan or re-send because of disabled scanning.
	 */
	MSG_FAX_SCN_SCANDISABLE_ERR(2),
	/**
	 * No transmission procedure available for selected original and line.
	 */
	MSG_FAX_SCN_ADFPLT_ERR(2),
	/**
	 * It is impossible to selected re-scan or selected re-send because of disabled scanning jobs no longer exist.
	 */
	MSG_FAX_SCN_CHECK_ERR(2),
	/**
	 * Please set original within lengthwise document no more than 600mm.
	 */
	MSG_FAX_SCN_ADF_ERR_LSIZE(2),
	/**
	 * ERROR occurred for fax no. registration.
	 */
	MSG_FAX_SCN_SENDER_ERR(2),
	/**
	 * Machine information was not registered.
	 */
	MSG_FAX_SCN_TTIREG_ERR(2),
	/**
	 * Cannot obtain pin code.
	 */
	MSG_FAX_SCN_PINCODE_ERR(2),
	/**
	 * Cannot perform preview operation.
	 */
	MSG_FAX_SCN_TXPREVIEW_ERR(2),
	/**
	 * Invalid transmission method selection.
	 */
	MSG_FAX_SCN_PREMAP_ERR(2),
	/**
	 * Transmission reservation registration failed.
	 */
	MSG_FAX_SCN_RSV_ERR(2),
	/**
	 * Cannot perform operation during box registeration operation
	 * Cannot perform current modem operation.
	 */
	MSG_FAX_SCN_BOXRSV_ERR(2),
	/**
	 * Cannot perform transmission due to reservation job.
	 */
	MSG_FAX_SCN_IMMRS_ERR(2),
	/**
	 * All transmission destination line is busy. please try again later.
	 */
	MSG_FAX_SCN_SCNRS_ERR(2),
	/**
	 * Unresolved job not found.
	 */
	MSG_FAX_SCN_SCNJOB_ERR(2),
	/**
	 * Internal error.
	 */
	MSG_FAX_SCN_FATAL_ERR(2),
	/**
	 * Other job processing on top. so you cannot perform re-scan, re-transmission reservation etc.
	 * Internal error occurred in modem. modem is set up again. please use it again.
	 */
	MSG_FAX_SCN_BOXFATAL_ERR(2),
	/**
	 * Error occurred in internal management information.
	 */
	MSG_FAX_SCN_SAFFUL_ERR(2),
	/**
	 * As As is being locked on top by delete operation etc. please perform again.
	 * Error occurred in saf of temporary data accumulation processing.
	 */
	MSG_FAX_SCN_BOXSAFFUL_ERR(2),
	/**
	 * In the middle of box registration operation,
	 * Modem does not perform current operation.
	 */
	MSG_FAX_SCN_BOXSCNRS_ERR(2),
	/**
	 * Internal management data of tcr is full. please delete it.
	 */
	MSG_FAX_SCN_TCRFULL_ERR(2),
	/**
	 * Maximum number of quadtruple tracking communication is set.
	 */
	MSG_FAX_SCN_CAPFUL_ERR(2),
	/**
	 * Cannot perform transmission operation during user registration work.
	 */
	MSG_FAX_SCN_BOXCAPFUL_ERR(2),
	/**
	 * Cannot use ucs lock.
	 */
	MSG_FAX_SCN_UCSLOCK_ERR(2),
	/**
	 * Numbers are entered, but there are no valid selection except for other party address.
	 */
	MSG_FAX_SCN_DIALENT_ERR(2),
	/**
	 * No open line for continuous scanning.
	 */
	MSG_FAX_SCN_LSFULL_ERR(2),
	/**
	 * Transmission job was manually stopped.
	 */
	MSG_FAX_CP_JOBANDDIALRES_CANCEL(2),
	/**
	 * Line is busy.
	 */
	MSG_FAX_CP_JOBANDDIALRES_CONNECT_BUSY(2),
	/**
	 * Fcu system shall be stopped due to circumstancial factors.
	 */
	MSG_FAX_CP_JOBANDDIALRES_TCR_FULL_ERR(2),
	/**
	 * Scanning original after Eco process finished.
	 */
	MSG_FAX_SCN_SCANNING(2),
	/**
	 * Rearranging original data.
	 */
	MSG_FAX_SCN_PROCESSING(2),
	/**
	 * Open Fcu top cover.
	 *  transmitting after jam is removed.
	 */
	MSG_FAX_SCN_JAM_RECOVERY(2),
	/**
	 * JAM occurred.
	 *  cancel transmission operation.
	 */
	MSG_FAX_SCN_JAM_TXCAN(2),
	/**
	 * Jam occurred.
	 *  cancel all operations.
	 */
	MSG_FAX_SCN_JAM_DELALL(2),
	/**
	 * Press start or continuous transmission cancel key, then check the original to be sent this time.
	 * Jam occurred.
	 *  cancel all operations.
	 */
	MSG_FAX_SCN_JAM_DELALL_STR(2),
	/**
	 * Due to lack of activity memory, either scanning or transmission cannot be performed.
	 * All lines are busy. please try again later.
	 */
	MSG_FAX_SCN_BUSY_MEM(2),
	/**
	 * System busy.
	 *  please try again later.
	 */
	MSG_FAX_SCN_BUSY_DIR(2),
	/**
	 * Will cancel job at next original? 
	 */
	MSG_FAX_SCN_BUSY_STOP(2),
	/**
	 * Not supported function cannot be set.
	 */
	MSG_FAX_SCN_NOFUNC_FCODE(2),
	/**
	 * ID is not applicable.
	 */
	MSG_FAX_SCN_INVALID_ID(2),
	/**
	 * Due to lack of activity memory, either scanning or transmission cannot be performed.
	 * Lines in use or waiting. please send again or perform polling reception in a while.
	 */
	MSG_FAX_SCN_CLSN_MEM(2),
	/**
	 * Destination address selected in scanning process is in communication / reservation waiting.
	 */
	MSG_FAX_SCN_CLSN_ERR(2),
	/**
	 * Destination rejected the communication.
	 */
	MSG_FAX_SCN_COM_ERR(2),
	/**
	 * Use of Ip FAX is not possible.
	 */
	MSG_FAX_SCN_IPFAX_NOFUNC(2),
	/**
	 * Cannot perform scan because temp address full.
	 */
	MSG_FAX_SCN_SAF_MFULL(2),
	/**
	 * Since temp address is full, either scanning or transmission cannot be performed at the moment.
	 * Cancel all jobs then delete all stored data (data not shown), Is it OK?.
	 */
	MSG_FAX_SCN_SAF_MFULL_DELALL(2),
	/**
	 * Entries in retransmission list exceeding retransmission maximum number due to transmission failure.
	 * JAM or activity memory full.
	 */
	MSG_FAX_SCN_PM_OVER(2),
	/**
	 * Overwriting could not be performed for the requested job.
	 * Data is not found in memory when transmission is specified in scan.
	 */
	MSG_FAX_SCN_NORES_MEM(2),
	/**
	 * Modem error.
	 * MIF abnormality when transmission is specified in scan.
	 */
	MSG_FAX_SCN_NORES_ERR(2),
	/**
	 * While scanning, scanned original is printed but cannot be sent due to TCR full.
	 * TCR full.
	 */
	MSG_FAX_SCN_TCR_FULL_MEM(2),
	/**
	 * Since TCR is full, sending failed.
	 */
	MSG_FAX_SCN_TCR_FULL_ERR(2),
	/**
	 * No job at device.
	 */
	MSG_FAX_SCN_ERROR(2),
	/**
	 * May continue job?  scanned page will be sent.
	 */
	MSG_FAX_SCN_LS_PAGE_FULL(2),
	/**
	 * Cancel all job and scanned original?  (in spite of reservation time, ls reservation)
	 */
	MSG_FAX_SCN_LS_PAGE_FULL_DELALL(2),
	/**
	 * Max page reached.
	 */
	MSG_FAX_SCN_LS_MFULL_STR(2),
	/**
	 * Max page reached.
	 *  cancel reservation time.
	 */
	MSG_FAX_SCN_LS_MFULL_STRTX(2),
	/**
	 * To send then collect data for all scanned original? to stop scanning press stop key.
	 * Max page reached.
	 */
	MSG_FAX_SCN_LS_MFULL_DELALL_STR(2),
	/**
	 * To perform specified reservation time, job perform canceling all original data.
	 * Max page reached.
	 *  no further scanning possible.
	 */
	MSG_FAX_SCN_LS_MFULL_DELALL_STRTX(2),
	/**
	 * Device error.
	 */
	MSG_FAX_SCN_LS_ERROR(2),
	/**
	 * Scanned documents exceeded page limit (600pages).
	 */
	MSG_FAX_SCN_CAPT_PAGE_MAX(2),
	/**
	 * Scanned documents exceeded memory limit for operation.
	 */
	MSG_FAX_SCN_CAPT_MEM_FULL(2),
	/**
	 * Specified scan size did not match one-side.
	 */
	MSG_FAX_SCN_CANNOT_DPX(2),
	/**
	 * All data up till now will be sent. establish job reservation, Is it OK?.
	 */
	MSG_FAX_SCN_ORG_WHITE_STOPPABLE(2),
	/**
	 * All scanned pages will be transmitted. start transmission and scan more document, Is it OK?.
	 */
	MSG_FAX_SCN_ORG_WHITE(2),
	/**
	 * This scan job cannot be stopped, current job will be continued.
	 */
	MSG_FAX_SCN_CANNOT_ABORT(2),
	/**
	 * Machine in use.
	 */
	MSG_FAX_SCN_NOT_DF_ORG(2),
	/**
	 * Identification number not registered in TTI memory, Processing fax recieved job might not be performed properly, Is it OK?.
	 */
	MSG_FAX_ID_UNREGISTERED(2),
	/**
	 * No address is designated. together with sender <4> fax no. <1>, now sending a parallel fax.
	 */
	MSG_FAX_TBADRCHK_NONE(2),
	/**
	 * Address authorization violation.
	 */
	MSG_FAX_TBADRCHK_AUTHERR(2),
	/**
	 * Selected group key does not exist. replace with other keys.
	 */
	MSG_FAX_TBADRCHK_NOGRP(2),
	/**
	 * Selected address keys is abnormal. check address book.
	 */
	MSG_FAX_TBADRCHK_INVALID(2),
	/**
	 * Invalid address due to presence of number other than fcode in address.
	 */
	MSG_FAX_TBADRCHK_FCDEXTRAG4(2),
	/**
	 * No address ip fax.
	 */
	MSG_FAX_TBADRCHK_NOIPFAX(2),
	/**
	 * Cannot perform this job because switching server is running.
	 */
	MSG_FAX_TBADRCHK_PROTECT(2),
	/**
	 * Total number of destination addresses including set group memory and transmission result entry exceeds maximum number of settable value.
	 */
	MSG_FAX_TBADRCHK_GRPMAXOVER(2),
	/**
	 * An address contained in group files is abnormal or not registered.
	 */
	MSG_FAX_TBADRCHK_GRPINVALID(2),
	/**
	 * Addresss contained in group files is authorization violated.
	 */
	MSG_FAX_TBADRCHK_GRPAUTHERR(2),
	/**
	 * Fatal problem, to continue the operation restart system.
	 */
	MSG_FAX_TBADRCHK_FATALERR(2),
	/**
	 * Same address entered twice.
	 *  overlapped address will be deleted.
	 */
	MSG_FAX_TBADRCHK_ALREADY(2),
	/**
	 * Missing certificate? (file not found in machine)
	 */
	MSG_FAX_TBADRCHK_GRPOUTSIDE(2),
	/**
	 * Missing certificate? (file not found in machine)
	 */
	MSG_FAX_TBADRCHK_GRPNEARLIMIT(2),
	/**
	 * Not set certificate? (parameter not found in machine)
	 */
	MSG_FAX_TBADRCHK_GRPCERTNONE(2),
	/**
	 * Did you set the certificate?  smtp function can&apos;t be used.
	 */
	MSG_FAX_TBADRCHK_OUTSIDE(2),
	/**
	 * Did you set the certificate?  smtp function can&apos;t be used.
	 */
	MSG_FAX_TBADRCHK_NEARLIMIT(2),
	/**
	 * Did you set the certificate?  smtp function can&apos;t be used.
	 *  re-enter per below.
	 */
	MSG_FAX_TBADRCHK_CERTNONE(2),
	/**
	 * Missing certificate? (file not found in machine)
	 */
	MSG_FAX_TBADRCHK_MC_OUTSIDE(2),
	/**
	 * Missing certificate? (file not found in machine)
	 */
	MSG_FAX_TBADRCHK_MC_NEARLIMIT(2),
	/**
	 * Not set certificate? (parameter not found in machine)
	 */
	MSG_FAX_TBADRCHK_MC_NO_CERT(2),
	/**
	 * No valid address.
	 */
	MSG_FAX_TBADRCHK_MC_ADDR_ERR(2),
	/**
	 * Missing certificate? (file not found in machine)
	 */
	MSG_FAX_TBADRCHK_MC_PDF_OUTSIDE(2),
	/**
	 * Missing certificate? (file not found in machine)
	 */
	MSG_FAX_TBADRCHK_MC_PDF_NEARLIMIT(2),
	/**
	 * Not set certificate? (parameter not found in machine)
	 */
	MSG_FAX_TBADRCHK_MC_PDF_NO_CERT(2),
	/**
	 * No valid address.
	 */
	MSG_FAX_TBADRCHK_MC_PDF_ADDR_ERR(2),
	/**
	 * Chain can not be used for color fax.
	 */
	MSG_FAX_FAXADR_CHAIN(2),
	/**
	 * Destination too many.
	 */
	MSG_FAX_FAXADR_ADRMAX(2),
	/**
	 * Cannot register more address.
	 */
	MSG_FAX_FAXADR_ADRFULL(2),
	/**
	 * Cannot input more address.
	 */
	MSG_FAX_FAXADR_JOBFULL(2),
	/**
	 * Cannot register more address.
	 */
	MSG_FAX_FAXADR_ADDKEY(2),
	/**
	 * Please use separator properly between addresses.
	 */
	MSG_FAX_FAXADR_NOSEP(2),
	/**
	 * Fax no. exceeds within at 50 digits (including separator &quot;,&quot;).
	 */
	MSG_FAX_FAXADR_LENGTHMAX(2),
	/**
	 * Fax no. exceeds within at 50 digits (including separator &quot;,&quot;).
	 */
	MSG_FAX_FAXADR_ADRMAX2(2),
	/**
	 * Cannot input this value.
	 */
	MSG_FAX_FAXADR_INVALID(2),
	/**
	 * Cloud settings may contain errors.
	 * please check cloud settings.
	 */
	MSG_FAX_CLOUD_SETTING_NG(2),
	/**
	 * Authentication error.
	 * please make sure your mail address is valid. (mail address setting should be made)
	 */
	MSG_FAX_FAXADR_NG(2),
	/**
	 * Authentication error.
	 * authentication error.
	 *  please make sure your id is registered for authentication. also please check the device setting.
	 */
	MSG_FAX_FAXADR_MAX(2),
	/**
	 * Cannot perform manual printing. please try again later.
	 */
	MSG_FAX_CANNOT_MANURX(2),
	/**
	 * For reason prolonging further, please try again later.
	 */
	MSG_FAX_PLEASE_WAIT(2),
	/**
	 * Some problems occured during job recovery.
	 * please check list for lost job.
	 */
	MSG_FAX_RECONNECT_JOBERROR(2),
	/**
	 * Some problems occured during job recovery.
	 * please check list for lost job.
	 */
	MSG_FAX_RECONNECT_JOBERROR_CONF(2),
	/**
	 * You will be using end user certificate.
	 * please update the certificate setting.
	 */
	MSG_FAX_CERTIFICATION_WARN(2),
	/**
	 * You will be using end user certificate.
	 * please update the certificate setting.
	 */
	MSG_FAX_CERTIFICATION_WARN_ADMIN(2),

	/**
	 * Current device setting has changed.
	 */
	MSG_FAX_MACHINE_SETTING_CHANGED(4),

	/**
	 * Printing...
	 */
	MSG_FAX_MPRT_PRINTING(0),
	/**
	 * Cannot execute printing since user doesn&apos;t have appropriate authority.
	 */
	MSG_FAX_MPRT_NO_AUTHORITY_FOR_PRINT(2),
	/**
	 * Plotter not ready.
	 */
	MSG_FAX_MPRT_PLOTTER_NOT_READY(2),
	/**
	 * System error. press enter key.
	 */
	MSG_FAX_MPRT_FDTRAY_ERROR(2),
	/**
	 * Inner tray is invalid.
	 */
	MSG_FAX_MPRT_EXTRAY_INVALID(2),
	/**
	 * Job is full. please try again later.
	 */
	MSG_FAX_MPRT_JOB_FULL(2),
	/**
	 * Can not print, check file content.
	 */
	MSG_FAX_MPRT_CANNOT_PRINT(2),
	/**
	 * In the middle of operating other function, cannot perform printing.
	 */
	MSG_FAX_MPRT_FUNCTION_PROBLEM(2),
	/**
	 * File number is not set, unexpected error occurred.
	 */
	MSG_FAX_MPRT_NO_FILE_SPECIFIED_NUM(2),
	/**
	 * User is not set, unexpected error occurred.
	 */
	MSG_FAX_MPRT_NO_LOG_SPECIFIED_USER(2),
	/**
	 * Error occurred during box open.
	 */
	MSG_FAX_MPRT_BOX_OPEN_ERROR(2),
	/**
	 * Due to lack of authority, print cannot be performed.
	 */
	MSG_FAX_MPRT_NO_AUTHORITY_FOR_FUNCTION(2),
	/**
	 * Cannot perform current action.
	 */
	MSG_FAX_MPRT_CAPTURE_FILE_FULL(2),
	/**
	 * Operation error? function toner empty (bottle 2 is not set).
	 */
	MSG_FAX_MPRT_MICR_TONER_ERROR(2),
	/**
	 * No printable file.
	 */
	MSG_FAX_MPRT_NO_PROCESSIBLE_FILE(2),
	/**
	 * Data to match does not exist.
	 */
	MSG_FAX_MPRT_NO_PRINTID_TO_MATCH(2),
	/**
	 * Print id duplication error.
	 */
	MSG_FAX_MPRT_CANNOT_ID_PRINT(2),
	/**
	 * Insert soon fresh toner. printing is possible for a period but may be stopped soon.
	 */
	MSG_FAX_MPRT_TONER_END_ENTRY(2),
	/**
	 * No paper/size error.
	 * No paper in tray.
	 */
	MSG_FAX_MPRT_NOPAPER_NORM(2),
	/**
	 * No paper/size error.
	 * No paper in tray.
	 */
	MSG_FAX_MPRT_NOPAPER_UNKNOWN(2),
	/**
	 * No paper/size error.
	 */
	MSG_FAX_MPRT_NOPAPER_BYPASS(2),
	/**
	 * Eject tray is full. remove paper discharged to eject tray.
	 */
	MSG_FAX_MPRT_EXTRAY_FULL(2),
	/**
	 * Clean the charger prior to insertion of toner.
	 */
	MSG_FAX_MPRT_TONER_END(2),
	/**
	 * Close cover or exchange ets ribbon.
	 */
	MSG_FAX_MPRT_COVER_OPEN(2),
	/**
	 * Selected bypass paper size does not match with the original.
	 */
	MSG_FAX_MPRT_BYPASS_SIZE_ERROR(2),
	/**
	 * Exchanging toner 1.the photo receptor is damaged.
	 */
	MSG_FAX_MPRT_CANNOT_FEED_PATH(2),
	/**
	 * Exchane toner0 for safety clean the charger.
	 */
	MSG_FAX_MPRT_NOT_PRINT_TONER(2),
	/**
	 * Security print default error occured during printing.
	 */
	MSG_FAX_MPRT_CANNOT_SECURITY_PRINT(2),
	/**
	 * Remove all paper in bypass tray and printing sheet in fixing unit.
	 */
	MSG_FAX_MPRT_PAPER_JAM(2),
	/**
	 * Exchange lubricant brush.
	 * printer usage is indicated with 3 lamps, green, orange and red.
	 */
	MSG_FAX_MPRT_LUBRICANT_END(2),
	/**
	 * Unfinished printing left on bypass stack.
	 */
	MSG_FAX_MPRT_BYPASSTRAY_SET_ERROR(2),
	/**
	 * Error occurred in other device.
	 */
	MSG_FAX_MPRT_OTHER_UNIT_ERROR(2),
	/**
	 * During post-scan special processing (complete within 1min).
	 */
	MSG_FAX_DURING_POST_PROCESSING(3),
	/**
	 * Please set original.
	 */
	MSG_FAX_SCN_ORG_WHITE_DETECT(4),
	/**
	 * Some paper cassettes were pulled out when power was turned off.
	 *  place them back and the turn on measure again.
	 */
	MSG_FAX_FDTRAY_SELECT(2),
	/**
	 * Some paper cassettes were pulled out when power was turned off.
	 *  place them back and the turn on measure again.
	 */
	MSG_FAX_MPRT_FDTRAY_SELECT(2),
	/**
	 * No paper/size error.
	 * proceed to next step? note that image may be lost.
	 */
	MSG_FAX_NOPAPER_BYPASS_SELECT(2),
	/**
	 * No paper/size error.
	 * proceed to next step? note that image may be lost.
	 */
	MSG_FAX_MPRT_NOPAPER_BYPASS_SELECT(2),
	/**
	 * No paper/size error.
	 * proceed to next step? note that image may be lost.
	 */
	MSG_FAX_TRAYSELECT_SIZE_ERROR(2),
	/**
	 * No paper/size error.
	 * proceed to next step? note that image may be lost.
	 */
	MSG_FAX_MPRT_TRAYSELECT_SIZE_ERROR(2),
	/**
	 * Other job is running.  please change bypass tray.
	 */
	MSG_FAX_MPRT_BYPASS_TRAY_BUSY(2),
	/**
	 * Scanning...
	 */
	MSG_FAX_SCANNING(5),
	/**
	 * Updating...
	 */
	MSG_FAX_UPDATING(5),
	/**
	 * Box registration full. perform box save.
	 */
	MSG_FAX_SCN_BOX_MFULL(2),
	/**
	 * Box registration full. perform box save.
	 *  or set to delete all.
	 */
	MSG_FAX_SCN_BOX_MFULL_DELALL(2),
	/**
	 * Data to match does not exist.
	 */
	MSG_FAX_MPRT_NO_MEMLOCKID_TO_MATCH(2),
	/**
	 * Please wait for job to be stored.
	 */
	MSG_FAX_SCAN_WAIT(1),
	/**
	 * Printing starts since input tray contains selected paper size.
	 */
	MSG_FAX_MPRT_SWITCH_TO_AUTO_PRINTING(2),
	/**
	 * Cannot transmit this original.
	 */
	MSG_FAX_TXDOC_SELECT_ERR(2),
	/**
	 * No account.
	 */
	MSG_FAX_NO_ACCOUNT(2),
	/**
	 * Protocol uri invalid.
	 */
	MSG_FAX_INVALID_PROTOCOL(2),
	/**
	 * Protocol not exist.
	 */
	MSG_FAX_NO_PROTOCOL(2),
	/**
	 * Server uri invalid.
	 */
	MSG_FAX_NO_SERVER(2),
	/**
	 * Cannot receive fcu.
	 */
	MSG_FAX_MAILRECV_STOPED(2),
	/**
	 * FCU reception is restricted by system.
	 */
	MSG_FAX_FCU_RECV_STOPED(2),
	/**
	 * Fcu module is invalid.
	 */
	MSG_FAX_FCU_RESET(2),
	/**
	 * Unsubscribe fail.
	 */
	MSG_FAX_SUBSCRIBED(2),
	/**
	 * NOT support.
	 */
	MSG_FAX_NOSUPPORT(2),
	/**
	 * Parameter invalid.
	 */
	MSG_FAX_INVALID_PARAM(2),
	/**
	 * If some unexpected error occur at caller side.
	 */
	MSG_FAX_CLIENT_UNKNOW(2),
	/**
	 * Mistake mail address input when forwarding destination is manual dial.
	 */
	MSG_FAX_MPRT_NO_RCV_FILE(2),
	/**
	 * Select logic obstruction station key when manual dial.
	 */
	MSG_FAX_MAILMISTAKE(2),
	/**
	 * Please enter correct passcode.
	 */
	MSG_FAX_PASS_INP_ERR(2),
	/**
	 * Calling destination is full, please select address from address book again.
	 */
	MSG_FAX_SELECT_PAGE_FULL(2),
	/**
	 * The number of calling destinations is full. no more input is possible.
	 */
	MSG_FAX_SELECT_FILE_FULL(2),
	/**
	 * Output tray is full, please take out some of printed materials.
	 */
	MSG_FAX_NONE_SENDER_NAME(2),
	/**
	 * Payment system is invalid or data of destination to enter is invalid.
	 */
	MSG_FAX_MANUAL_RX_FAILED(2),
	/**
	 * Specified tray and original size do not match.
	 */
	MSG_FAX_TRAY_PAPER_MISMATCH(2),
	/**
	 * Specified tray and original size do not match.
	 */
	MSG_FAX_MPRT_TRAY_PAPER_MISMATCH(2),
	/**
	 * Lubricant brush error.
	 */
	MSG_FAX_LUBRICANT_END(2),
	/**
	 * Internal processing.
	 */
	MSG_INTERNAL_PROCESSING(4),
	/**
	 * Please perform preview operation to confirm original page.
	 */
	MSG_INTERNAL_WAIT_FOR_ORIGINAL_PREVIEW_OPERATION(1),
	/**
	 * Unrecognized item no.(item no.=%item1%) in fixed form.
	 */
	MSG_INTERNAL_WAIT_FOR_NEXT_ORIGNAL_AND_CONTINUE(1),
	/**
	 * Cannot run the job any more since it is reached to limit number of charged.
	 */
	MSG_INTERNAL_CHARGE_UNIT_LIMIT(2),
	/**
	 * Data not found. suspended operation with error in processing data (job no=%job_id%).
	 */
	MSG_INTERNAL_PRINT_JOB_SUSPEND(0),
	/**
	 * Some problems occured during job recovery. please check stage for lost job.
	 */
	MSG_INTERNAL_OTHER_ERROR(2),
	/**
	 * Operation error (inconvenience occurred to using equipment) %address%
	 */
	MSG_INTERNAL_OTHER_BUSY(2),
	/**
	 * Operation error (inconvenience occurred to using equipment) %address%
	 */
	MSG_INTERNAL_COOP_ERROR_OTHER(2),
	/**
	 * data not found. no operation was performed (job no. = %job_id%).
	 */
	MSG_INTERNAL_NONE(0),
	/**
	 * Same data 2 data.
	 */
	MSG_INTERNAL_OTHER_APPLICATION(2),
	/**
	 * Self checking error 1.
	 */
	MSG_INTERNAL_FAX_FDTRAY_FENCE_POSITION_ERROR(2),
	/**
	 * Self checking error 1.
	 */
	MSG_INTERNAL_FAX_MPRT_FDTRAY_FENCE_POSITION_ERROR(2);

	/**
	 * Type&#58; Basic setting.
	 */
	public static final int TYPE_BASIC = 0;

	/**
	 * Type&#58; Supplemental message.
	 */
	public static final int TYPE_SUPPLEMENTAL = 1;

	/**
	 * Type&#58; Important message.
	 */
	public static final int TYPE_IMPORTANT = 2;

	/**
	 * Type&#58; Status message.
	 */
	public static final int TYPE_STATUS = 3;

	/**
	 * Type: Notification message.
	 */
	public static final int TYPE_NOTIFY = 4;

	/**
	 * Type: Application message.
	 */
	public static final int TYPE_APLI = 5;

	/**
	 * Number of message types.
	 */
	public static final int TYPE_NUM = 6;

	/**
	 * Display category of this message, fixed per constant when the enum is built. It always holds
	 * one of TYPE_BASIC through TYPE_APLI (0 to 5), so it stays below TYPE_NUM and can index an
	 * array of TYPE_NUM entries. TYPE_STATUS (3) is carried only by
	 * MSG_FAX_DURING_POST_PROCESSING. TYPE_APLI (5) is carried only by MSG_FAX_SCANNING and
	 * MSG_FAX_UPDATING.
	 */
	public final int type;

	/**
	 * Enum constructors are private by the language, so the only instances are the constants
	 * above, each with the type number given in its declaration.
	 */
	private FaxMessageId(int type) {
		this.type = type;
	}

	/**
	 * From string to MessageID
	 * @param msgid
	 * @return FaxMessageId
	 */
	public static FaxMessageId fromString(String msgid) {
		// Stays null when the input is null, names no constant, or the lookup throws, so callers
		// must check for null rather than catch an exception.
		FaxMessageId strmsgid = null;
		// Enum.valueOf throws IllegalArgumentException when no constant has exactly that name.
		// Catching it here makes an unknown or empty id return null instead of propagating.
		try {
			strmsgid = msgid == null ? null : Enum.valueOf(FaxMessageId.class, msgid.toUpperCase(Locale.ENGLISH));
		} catch (IllegalArgumentException | NullPointerException ex) {
		}
		// Result is null or the constant whose name equals the upper-cased input.
		return strmsgid;
	}

	/**
	 * From MessageID to Original MessageID.
	 * @param msgid
	 * @return Original MessageID
	 */
	public static String toOriginalMessage(FaxMessageId msgid) {
		// Inverse of fromString: returns the constant name in lower case, so MSG_FAX_BUSY becomes
		// "msg_fax_busy". All names here use only capital letters, digits and underscores, so
		// fromString(toOriginalMessage(x)) gives back x for every constant. toString is not
		// overridden in this enum and so equals name(). A null argument gives null.
		return (msgid == null || msgid.name() == null) ? null : msgid.toString().toLowerCase(Locale.ENGLISH);
	}

}
