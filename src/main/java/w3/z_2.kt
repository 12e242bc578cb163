package w3

class z_2
