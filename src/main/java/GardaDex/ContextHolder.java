package GardaDex;

/** Holds what a request runs with. */
interface ContextHolder
{
    Logger getLogger();
}
