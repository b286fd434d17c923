#include <stdio.h>

int main(void)
{
    printf("Hello from Nios II!\n");
    return 0;
}
