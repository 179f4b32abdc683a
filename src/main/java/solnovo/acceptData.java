/*
 * Shows a small window that, when Ok is pressed, copies race places and times into the place and
 * time fields of four lanes. The constructor keeps the caller's two arrays as references, so the
 * handler reads whatever they hold at click time rather than at construction. Index i of both
 * arrays stands for place i+1. The first array gives the lane number for that place, and the
 * second gives that lane's time.
 */
package solnovo;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class acceptData extends Stage {
    int[] intarray = new int[4];
    Double[] timearray = new Double[4];
    private TextField racerOneTime;
    private TextField racerTwoTime;
    private TextField racerThreeTime;
    private TextField racerFourTime;

    public acceptData(final int[] inputArray1,final Double[] timeArray1,final TextField laneOnePlace,final TextField laneTwoPlace, final TextField laneThreePlace,final TextField laneFourPlace, TextField laneOneTime,TextField laneTwoTime,TextField laneThreeTime,TextField laneFourTime) {
        super();
        racerOneTime = laneOneTime;
        racerTwoTime = laneTwoTime;
        racerThreeTime = laneThreeTime;
        racerFourTime = laneFourTime;

        // These are references, not copies, so writes the caller makes to the arrays before Ok is
        // pressed show up in the fields.
        intarray = inputArray1;
        timearray = timeArray1;
        Label aboutLabel = new Label("Read in new Data!");

        Button ok = new Button("Ok");

        ok.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // intarray[count] holds the lane that finished in place count+1
                for(int count = 0; count <4; count++) {
                    // A lane number outside 1 to 4 matches no branch, so that place writes
                    // nothing. A lane that appears at two places ends up with the later place's
                    // values. A null time for a matched lane throws when it is unboxed for
                    // Double.toString.
                    if(intarray[count] == 1) {
                        laneOnePlace.setText(Integer.toString(count+1));
                        racerOneTime.setText(Double.toString(timearray[count]));
                    }
                    if(intarray[count] == 2) {
                        laneTwoPlace.setText(Integer.toString(count+1));
                        racerTwoTime.setText(Double.toString(timearray[count]));
                        }
                    if(intarray[count] == 3) {
                        laneThreePlace.setText(Integer.toString(count+1));
                        racerThreeTime.setText(Double.toString(timearray[count]));
                        }
                    if(intarray[count] == 4) {
                        laneFourPlace.setText(Integer.toString(count+1));
                        racerFourTime.setText(Double.toString(timearray[count]));
                        }
                    close();
                }
            }
        });

        VBox root = new VBox();
        HBox buttons = new HBox();
        buttons.getChildren().addAll(ok);
        root.getChildren().addAll(aboutLabel, buttons);
        Scene s = new Scene(root);
        setScene(s);
        show();
        setScene(s);
    }
}
