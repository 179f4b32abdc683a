package solnovo;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.fazecast.jSerialComm.SerialPortMessageListener;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

/**
 * Link to the race timer on a serial port. The timer sends one line per heat, the four lanes in
 * finish order, each LANE=SECONDS, e.g. "2=2.3456 4=2.4012 1=2.5123 3=2.6001" for lane 2 first in
 * 2.3456 s. Each line is shown in txtCode and, when it can be read, opens acceptData.
 */
public class Communicator {
    private TextArea txtCode;
    private TextField laneOnePlace;
    private TextField laneTwoPlace;
    private TextField laneThreePlace;
    private TextField laneFourPlace;
    private TextField racerOneTime;
    private TextField racerTwoTime;
    private TextField racerThreeTime;
    private TextField racerFourTime;
    private Button btnAcceptTimes;
    private Button btnClearTimes;
    private ComboBox cboxPorts;
    private SerialPort serialPort = null;
    private boolean connected = false;

    public Communicator(TextArea txtCode, TextField laneOnePlace, TextField laneTwoPlace, TextField laneThreePlace, TextField laneFourPlace, TextField racerOneTime, TextField racerTwoTime, TextField racerThreeTime, TextField racerFourTime, Button btnConnectToTimer, Button btnAcceptTimes, Button btnClearTimes, ComboBox cboxPorts) {
        this.txtCode = txtCode;
        this.laneOnePlace = laneOnePlace;
        this.laneTwoPlace = laneTwoPlace;
        this.laneThreePlace = laneThreePlace;
        this.laneFourPlace = laneFourPlace;
        this.racerOneTime = racerOneTime;
        this.racerTwoTime = racerTwoTime;
        this.racerThreeTime = racerThreeTime;
        this.racerFourTime = racerFourTime;
        this.btnAcceptTimes = btnAcceptTimes;
        this.btnClearTimes = btnClearTimes;
        this.cboxPorts = cboxPorts;
    }

    public void searchForPorts() {
        for (SerialPort port : SerialPort.getCommPorts()) {
            cboxPorts.getItems().add(port.getSystemPortName());
        }
    }

    // Opens the port picked in cboxPorts; with none picked it stays disconnected.
    public void connect() {
        if (cboxPorts.getValue() == null) {
            return;
        }
        serialPort = SerialPort.getCommPort(cboxPorts.getValue().toString());
        serialPort.setComPortParameters(9600, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        connected = serialPort.openPort();
    }

    public boolean getConnected() {
        return connected;
    }

    // Drops what the timer sent while the port was not held, so only new heats are read.
    public boolean initIOStream() {
        return serialPort.flushIOBuffers();
    }

    public void initListener() {
        serialPort.addDataListener(new SerialPortMessageListener() {
            @Override
            public int getListeningEvents() {
                return SerialPort.LISTENING_EVENT_DATA_RECEIVED;
            }

            @Override
            public byte[] getMessageDelimiter() {
                return "\n".getBytes();
            }

            @Override
            public boolean delimiterIndicatesEndOfMessage() {
                return true;
            }

            @Override
            public void serialEvent(SerialPortEvent event) {
                final String line = new String(event.getReceivedData()).trim();
                // The listener runs on the serial library's thread; the window work runs on
                // the JavaFX thread.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        readLine(line);
                    }
                });
            }
        });
        btnAcceptTimes.setDisable(false);
        btnClearTimes.setDisable(false);
    }

    public void disconnect() {
        serialPort.removeDataListener();
        serialPort.closePort();
        connected = false;
        btnAcceptTimes.setDisable(true);
        btnClearTimes.setDisable(true);
    }

    // lanes[i] and times[i] are the lane and time of place i+1. A line that cannot be read
    // stays only in txtCode.
    private void readLine(String line) {
        txtCode.appendText(line + "\n");
        String[] finishes = line.split("\\s+");
        int[] lanes = new int[4];
        Double[] times = new Double[4];
        if (finishes.length != 4) {
            return;
        }
        try {
            for (int count = 0; count < 4; count++) {
                String[] finish = finishes[count].split("=");
                lanes[count] = Integer.parseInt(finish[0]);
                times[count] = Double.parseDouble(finish[1]);
            }
        } catch (Exception e) {
            System.err.println(e.getClass().getName() + ": " + e.getMessage());
            return;
        }
        new acceptData(lanes, times, laneOnePlace, laneTwoPlace, laneThreePlace, laneFourPlace, racerOneTime, racerTwoTime, racerThreeTime, racerFourTime);
    }
}
