package appmain;

interface RowListener
{
}
