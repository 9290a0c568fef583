/** Told when a key-driven dialog opens and when it closes. */
interface DialogHandler
{
	void onDialogOpen();

	void onDialogClose();
}
