/*
 * When the data source delivers, sends the stored text as a ParcelTask with flag 1 to the client
 * holder of the request's session; text is read only then, so it must be set before onResult runs.
 */
package app.core;

public final class TextMessageHandler implements ResultCallback3 {
    public String text;

    @Override
    public void onResult(DataSource source) {
        String text = this.text;
        RequestData requestData = (RequestData) source;
        ClientHolder clientHolder = (ClientHolder) requestData.session.client;
        clientHolder.enqueue(new ParcelTask(clientHolder, text, 1));
    }
}
