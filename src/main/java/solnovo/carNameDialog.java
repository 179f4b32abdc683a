/*
 * Shows a notice that the entered car ID is already used in this race, with one Ok button that
 * closes the window. Constructing the object displays it at once. The notice only informs: show()
 * returns without waiting, and nothing goes back to the caller.
 */
package solnovo;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class carNameDialog extends Stage {

    public carNameDialog() {
        super();
        Label aboutLabel = new Label("Car ID exists in this race, please choose a unique Car ID.");

        Button ok = new Button("Ok");

        ok.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
               close();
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
